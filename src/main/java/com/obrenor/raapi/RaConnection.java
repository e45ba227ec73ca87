package com.obrenor.raapi;

import com.obrenor.raapi.info.PipeInteger;

import java.io.IOException;
import java.util.Collection;
import java.util.Properties;

/**
 * RA服务连接
 */
public interface RaConnection {
	/**
	 * 关闭RaConnection连接，需要在finally中调用
	 */
	public void close();

	/**
	 * request请求
	 */
	public long request(Properties in, Properties out) throws IOException;

	/**
	 * request请求 - 用于查询
	 */
	public long request(Properties in, Collection out, PipeInteger total, Properties sqlOut) throws IOException;
}
