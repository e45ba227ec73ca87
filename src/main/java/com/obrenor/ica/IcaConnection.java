package com.obrenor.ica;

import com.obrenor.raapi.info.PipeInteger;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
 * ICA服务连接
 */
public interface IcaConnection {
	/**
	 * 关闭ICA连接
	 */
	public void close();

	/**
	 * 通用请求函数
	 */
	public long request(Map in, Map out) throws IOException;

	/**
	 * 通用请求函数 - 用于查询
	 */
	public long request(Map in, Collection out, PipeInteger total, Map sqlOut) throws IOException;
}
