/*
 * Opens a socket to an ICA service and exchanges name-value packets over it. The URL constructor
 * requires parseIcaUrl to run before the socket opens, because it fills in the host and port and
 * reads the optional version, characterEncoding and timeout settings. The host/port constructor
 * leaves version 0, no encoding and no timeout. Each request builds one DataPacket from the input
 * map, writes it, reads one reply packet and copies the reply's pairs out only when the status is
 * 0.
 */
package com.obrenor.ica;

import com.obrenor.raapi.info.PipeInteger;
import com.obrenor.serviceframe.DataPacket;
import com.obrenor.serviceframe.NVRepository;
import com.obrenor.serviceframe.NameValuePair;
import com.obrenor.util.RegexUtils;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * IcaConnection接口实现
 */
public class IcaConnectionImpl implements IcaConnection {
    /**
     * Host and port are set only by parseIcaUrl; the host/port constructor passes its arguments
     * straight to the socket.
     */
    private String icaHost;
    private int icaPort;
    /**
     * Read timeout in seconds, taken from the URL's timeout parameter; 0 means no socket timeout
     * is set.
     */
    private int timeOut;
    // ServiceFrame版本
    private int version = 0;
    // 字符编码
    private String characterEncoding;
    // log
    private static Log log = LogFactory.getLog(IcaConnectionImpl.class); 
    // 连接到RA服务器的套接字
    private Socket sckClient = null;
    
    /**
     * 建立一个ICA连接
     * @param icaHost RA主机名
     * @param icaPort RA接口服务端口
     * @exception UnknownHostException RA服务器无法识别
     * @exception IOException 无法连接RA服务器
     */
    public IcaConnectionImpl(String icaHost, int icaPort) throws UnknownHostException, IOException {
	// 建立与RA服务器的连接
	log.info("连接ICA服务：Host=[" + icaHost + "], raPort=[" + icaPort + "]");
	sckClient = new Socket(icaHost, icaPort);
    }
    
    /**
     * 根据ICA URL建立与ICA服务器的连接
     * @param icaUrl ICA URL
     * @exception UnknownHostException RA服务器无法识别
     * @exception IOException 无法连接RA服务器
     */
    public IcaConnectionImpl(String icaUrl) throws UnknownHostException, IOException {
	String icaUrlRegex = "^ica://[^:]*:.*";
	if (!RegexUtils.matches(icaUrl, icaUrlRegex)) {
	    throw new IOException("无效的ICA URL：" + icaUrl);
	}
	// 显示连接字符串
	log.info("ICA服务：URL=[" + icaUrl + "]");

	// 分析ICA URL
	parseIcaUrl(icaUrl);
	
	// 建立与ICA服务器的连接
	sckClient = new Socket(icaHost, icaPort);
	
	// 设置读超时时间
	if (this.timeOut > 0) {
	    // Seconds become milliseconds, so timeout=30 gives 30000; a read that waits longer fails
	    // with an IOException.
	    sckClient.setSoTimeout(this.timeOut * 1000);
	}
    }

    /**
     * 解析URL参数
     * @param icaUrl
     */
    private void parseIcaUrl(String icaUrl) {
	// 取ICA服务主机名
	String icaUrlHostRegex = "^ica://|:.*";
	icaHost = RegexUtils.exceptMatches(icaUrl, icaUrlHostRegex);
	
	// 取ICA服务端口号
	String icaPortRegex = "^ica://.*:|/.*";
	// The greedy first alternative runs through the last colon and the second from the next slash,
	// leaving 9000; a non-numeric port throws NumberFormatException from the constructor.
	String strIcaPort = RegexUtils.exceptMatches(icaUrl, icaPortRegex);
	icaPort = Integer.parseInt(strIcaPort);
	
	// 取URL参数
	String icaPropertieRegex = "^ica://.*:[^/]*/?";
	// Matches everything through the port and an optional slash, leaving the parameter text such
	// as timeout=30&version=2.
	String strIcaPropertie = RegexUtils.exceptMatches(icaUrl, icaPropertieRegex);
	Properties p = new Properties();
	if (strIcaPropertie != null) {
	    String[] icaPropertieSet = strIcaPropertie.split("&");
	    for (int i = 0; i < icaPropertieSet.length; i++) {
		String itemStr = icaPropertieSet[i].trim();
		int equalPos = itemStr.indexOf("=");
		// Items without '=' or with an empty name are skipped; the value keeps everything after
		// the first '=', so a=b=c sets a to b=c, and a repeated key keeps its last value.
		if (equalPos > 0) {
		    p.setProperty(itemStr.substring(0, equalPos), itemStr.substring(equalPos + 1));
		}
	    }
	}
	
	// ServiceFrame版本
	String versionStr = p.getProperty("version");
	if (versionStr != null) {
	    // A non-numeric version or timeout throws NumberFormatException, so the connection is
	    // never opened.
	    this.version = Integer.parseInt(versionStr);
	}
	log.debug("IcaApi ServiceFrame版本 = [" + version + "]");
	
	// 字符编码
	this.characterEncoding = p.getProperty("characterEncoding");
	
	// 超时时间
	String timeout = p.getProperty("timeout");
	if (timeout != null) {
	    this.timeOut = Integer.parseInt(timeout);
	}
    }
    
    /**
     * 关闭ICA连接
     */
    public void close() {
	// Close failures are printed, not thrown, so callers cannot tell whether the socket closed.
	try {
	    sckClient.close();
	    log.debug("关闭IcaConnection连接");
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

    /**
     * 通用请求函数
     * @param in 请求参数
     * @param out 应答参数
     * @return 命令执行状态
     * @exception IOException 与RA连接异常
     */
    public long request(Map in, Map out) throws IOException {
	// 发送参数，接收应答
	DataPacket receiveDataPacket = requestDataPacket(in);
	
	// 如果返回状态非0，则不接收应答数据
	long status = receiveDataPacket.getStatus();
	// On a nonzero status the out map is left untouched.
	if (status != 0) {
	    return status;
	}
	
	// 输出返回参数
	NVRepository nvRepo = receiveDataPacket.getNVRepository();
	// Each value is decoded with characterEncoding, or with the platform default charset when none
	// was given; a repeated name overwrites the earlier entry in out.
	for (int i = 0; i < nvRepo.size(); i++) {
	    NameValuePair nvPair = nvRepo.elementAt(i);
	    String name = nvPair.getName();
	    String value = null;
	    if (characterEncoding != null) {
		value = new String(nvPair.getValue(), characterEncoding);
		log.debug("OUT(" + characterEncoding + "): [" + name + "]=[" + value + "]");
	    } else {
		value = new String(nvPair.getValue());
		log.debug("OUT: [" + name + "]=[" + value + "]");
	    }
	    out.put(name, value);
	}
	
	return receiveDataPacket.getStatus();
    }

    /**
     * 通用请求函数 - 用于查询
     * @param in 请求参数
     * @param out 应答参数集合
     * @param total 结果集总数
     * @param sqlOut 输出SQL脚本运行结果
     * @return 命令执行状态
     * @exception IOException 与RA连接异常
     */
    public long request(Map in, Collection out, PipeInteger total, Map sqlOut) throws IOException {
	// 获得标记
	String nextResultTag = (String) in.get("NEXT_RESULT_TAG");
	String totalTag = (String) in.get("TOTAL_TAG");
	// These checks return 2 or 3 before anything is sent; both tags are still sent to the server
	// along with the rest of in.
	if (nextResultTag == null) {
	    return 2;
	} else if (totalTag == null) {
	    return 3;
	}
	
	// 发送参数，接收应答
	DataPacket receiveDataPacket = requestDataPacket(in);
	
	// 如果返回状态非0，则不接收应答数据
	long status = receiveDataPacket.getStatus();
	if (status != 0) {
	    return status;
	}
	
	// 输出返回参数
	NVRepository nvRepo = receiveDataPacket.getNVRepository();
	Properties result = new Properties();
	for (int i = 0; i < nvRepo.size(); i++) {
	    NameValuePair nvPair = nvRepo.elementAt(i);
	    String name = nvPair.getName();
	    String value = null;
	    if (characterEncoding != null) {
		value = new String(nvPair.getValue(), characterEncoding);
		log.debug("OUT(" + characterEncoding + "): [" + name + "]=[" + value + "]");
	    } else {
		value = new String(nvPair.getValue());
		log.debug("OUT: [" + name + "]=[" + value + "]");
	    }
	    // Each pair named nextResultTag starts a new record, and the pair named totalTag adds the
	    // current record to out and sets total. For example, R=1, A=x, T=2, R=2, A=y, T=2 yields
	    // two records and total 2. A record not closed by totalTag is dropped.
	    if (name.equals(nextResultTag)) {
		result = new Properties();
		result.setProperty(nextResultTag, value);
	    } else {
		result.setProperty(name, value);
		if (name.equals(totalTag)) {
		    out.add(result);
		    // A non-numeric total throws NumberFormatException.
		    total.setValue(Integer.parseInt(value));
		} else if (name.equals("SQL_RECORDS_COUNT")
			|| name.equals("SQL_RECORDS_INDEX")
			|| name.equals("SQL_SCRIPT_RUNTIME")) {
		    sqlOut.put(name, value);
		}
	    }
	}
	
	return receiveDataPacket.getStatus();
    }
    
    /**
     * 向ICA服务器发送请求数据包并接收应答数据包
     * @param in 请求参数
     * @return 应答数据包
     * @throws IOException 无法连接ICA服务器
     */
    private DataPacket requestDataPacket(Map in) throws IOException {
	// 输入参数
	Set entrySet = in.entrySet();
	Iterator it = entrySet.iterator();
	DataPacket sendDataPacket = new DataPacket(version);
	while (it.hasNext()) {
	    // Pairs follow the map's iteration order, and each key and value must be a String or the
	    // cast fails.
	    Map.Entry entry = (Map.Entry) it.next();
	    String name = (String) entry.getKey();
	    String value = (String) entry.getValue();
	    if (characterEncoding != null) {
		byte[] valueBuf = value.getBytes(characterEncoding);
		sendDataPacket.getNVRepository().add(new NameValuePair(name, valueBuf));
		log.debug("IN(" + characterEncoding + "): [" + name + "]=[" + new String(valueBuf, characterEncoding) + "]");
	    } else {
		sendDataPacket.getNVRepository().add(new NameValuePair(name, value));
		log.debug("IN: [" + name + "]=[" + value + "]");
	    }
	}
	
	// 发送参数
	sendDataPacket.serialize(sckClient.getOutputStream());
	
	// 接收应答
	boolean forceV2 = false;
	// Only version 2 forces the v2 reply format; any other version, including the default 0,
	// passes false.
	if (version == 2) {
	    forceV2 = true;
	}
	DataPacket receiveDataPacket = DataPacket.getInstance(sckClient.getInputStream(), forceV2);
	return receiveDataPacket;
    }
}
