/*
 * Hands out ICA connections, either from one URL or by trying a list of URLs in random order until
 * one connects. Both methods are static synchronized, so connection attempts made through this
 * class run one at a time.
 */
package com.obrenor.ica;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ICA服务连接管理器
 */
public class IcaManager {
    // Log
    private static Log log = LogFactory.getLog(IcaManager.class);

    /**
     * 获得一个ICA服务联的连接
     * @param icaUrlList ICA连接URL列表
     * @return ICA连接对象
     * @exception IcaUnavailable 无有效ICA服务
    */
    public static synchronized IcaConnection getConnection(String[] icaUrlList) throws IcaUnavailable {
	IcaConnection icaConnection = null;
	Vector v = new Vector(icaUrlList.length);
	for (int i = 0; i < icaUrlList.length; i++) {
	    v.add(icaUrlList[i]);
	}
	int range = v.size();
	Random random = new Random();
	while (v.size() > 0) {
	    // nextInt() % range can be negative, and abs maps it into 0..range-1; for example -7 % 3
	    // gives -1, which becomes index 1.
	    int randIndex = Math.abs(random.nextInt() % range);
	    String icaUrl = (String)v.elementAt(randIndex);
	    try {
		// 连接ICA服务
		icaConnection = new IcaConnectionImpl(icaUrl);
		if (icaConnection != null) {
		    log.debug("连接[" + icaUrl + "]成功");
		    return icaConnection;
		}
	    } catch (Exception e) {
		log.warn("无效ICA连接：IcaUrl=[" + icaUrl + "]，Exception=[" + e.getMessage() + "]");
	    }
	    
	    // A failed URL is removed and range shrinks, so each URL is tried at most once; an empty
	    // list goes straight to IcaUnavailable.
	    v.remove(randIndex);
	    range = v.size();
	}
	throw new IcaUnavailable("没有有效的ICA服务");
    }
    
    /**
     * 创建一个ICA连接实例
     * @param icaUrl ICA URL
     * @return ICA连接对象
     * @exception UnknownHostException 无法识别RA主机名
     * @exception IOException 无法建立连接
     */
    public static synchronized IcaConnection getConnection(String icaUrl) throws UnknownHostException, IOException {
	return new IcaConnectionImpl(icaUrl);
    }
}
