package com.obrenor.raapi.implement;

import com.obrenor.raapi.RaConnection;
import com.obrenor.raapi.info.PipeInteger;
import com.obrenor.serviceframe.DataPacket;
import com.obrenor.serviceframe.NVRepository;
import com.obrenor.serviceframe.NameValuePair;
import com.obrenor.util.RegexUtils;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 本类为RaConnection实现类
 */
public class RaConnectionImpl implements RaConnection {
	private static Log log = LogFactory.getLog(RaConnectionImpl.class);
	/** Socket客户端 **/
	private Socket sckClient = null;

	// 版本
	private int version = 3;

	// 请求字符编码
	private String characterEncoding = null;

	/**
	 * Host and port are set only by parseIcaUrl; the other constructors connect without storing
	 * them.
	 */
	private String icaHost;

	private int icaPort;

	/**
	 * Read timeout in seconds from the URL's timeout property; at the default of 0 the URL
	 * constructor sets no socket timeout.
	 */
	private int timeOut;

	/**
	 * 默认{127.0.0.1}:{5501}
	 * 
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public RaConnectionImpl() throws UnknownHostException, IOException {
		log.info("使用默认服务配置：raHost=[127.0.0.1], raPort=[5501]");
		sckClient = new Socket("127.0.0.1", 5501);
	}

	public RaConnectionImpl(String icaUrl) throws UnknownHostException,
			IOException {
		if (!RegexUtils.matches(icaUrl, "^ica://[^:]*:.*")) {
			throw new IOException("无效的ICA URL：" + icaUrl);
		}

		log.info("ICA服务：URL=[" + icaUrl + "]");

		// Parsing must run before the socket is created because it fills icaHost, icaPort and
		// timeOut, which are used below.
		parseIcaUrl(icaUrl);

		sckClient = new Socket(icaHost, icaPort);
		// A timeout of 0 or less from the URL leaves blocking reads with no time limit.
		if (timeOut > 0) {
			sckClient.setSoTimeout(timeOut * 1000);
		}
	}

	/**
	 * 创建RaConnection实例，需要传入Ra服务主机地址和主机端口
	 */
	public RaConnectionImpl(String raHost, int raPort, int timeOut)
			throws UnknownHostException, IOException {
		sckClient = new Socket(raHost, raPort);
		// Unlike the URL form, this timeout is applied unconditionally, and 0 means reads wait
		// forever; version stays 3 and characterEncoding stays null.
		sckClient.setSoTimeout(timeOut * 1000);
	}

	private void parseIcaUrl(String icaUrl) {
		// 提取icaHost
		icaHost = RegexUtils.exceptMatches(icaUrl, "^ica://|:.*");

		// 提取icaPort
		String icaPortStr = RegexUtils.exceptMatches(icaUrl, "^ica://.*:|/.*");
		icaPort = Integer.parseInt(icaPortStr);

		// 提取icaPropertieStr
		String icaPropertieStr = RegexUtils.exceptMatches(icaUrl,
				"^ica://.*:[^/]*/?");
		Properties properties = new Properties();
		if (icaPropertieStr != null) {
			String[] icaPropertieSet = icaPropertieStr.split("&");
			for (int i = 0; i < icaPropertieSet.length; i++) {
				String itemStr = icaPropertieSet[i].trim();
				int equalPos = itemStr.indexOf("=");
				// Items with no '=' or an empty name are skipped, and only the first '=' splits
				// the item, so a=b=c stores name a with value b=c.
				if (equalPos > 0) {
					properties.setProperty(itemStr.substring(0, equalPos),
							itemStr.substring(equalPos + 1));
				}
			}
		}

		// 提取version
		String versionStr = properties.getProperty("version");
		if (versionStr != null) {
			version = Integer.parseInt(versionStr);
		}
		log.debug("RaApi ServiceFrame版本 = [" + version + "]");

		// 提取characterEncoding
		characterEncoding = properties.getProperty("characterEncoding");

		// 提取timeout（秒）
		String timeoutStr = properties.getProperty("timeout");
		if (timeoutStr != null) {
			timeOut = Integer.parseInt(timeoutStr);
		}
	}

	/**
	 * 关闭RaConnection连接，需要在finally中调用
	 */
	public void close() {
		// 关闭Socket连接
		try {
			// Any error is printed and swallowed, so close() can be called from a finally block
			// without throwing.
			sckClient.close();
			log.debug("关闭RaConnection连接");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * request请求
	 * 
	 * @param in
	 *            Properties 需要向RA端Request的内容
	 * @param out
	 *            Properties 填充RA端返回的Properties对象
	 * @return long 通讯错误码
	 */
	public long request(Properties in, Properties out) throws IOException {
		// 通过request发送数据
		DataPacket receiveDataPacket = requestDataPacket(in);
		receiveDataPacket.setVersion(version);

		long status = receiveDataPacket.getStatus();
		// On a non-zero status, out is left untouched and the status is returned as the error
		// code.
		if (status != 0)
			return status;

		NVRepository nvRepo = receiveDataPacket.getNVRepository();
		for (int i = 0; i < nvRepo.size(); i++) {
			NameValuePair nvPair = nvRepo.elementAt(i);
			String name = nvPair.getName();
			String value = null;
			// With no encoding configured, the bytes are decoded with the platform default
			// charset.
			if (characterEncoding != null) {
				value = new String(nvPair.getValue(), characterEncoding);
				log.debug("OUT(" + characterEncoding + "): [" + name + "]=["
						+ value + "]");
			} else {
				value = new String(nvPair.getValue());
				log.debug("OUT: [" + name + "]=[" + value + "]");
			}
			out.setProperty(nvPair.getName(), value);
		}
		// Always 0 at this point, since any non-zero status was returned earlier.
		return receiveDataPacket.getStatus();
	}

	public long request(Properties in, Collection out, PipeInteger total,
			Properties sqlOut) throws IOException {

		// Both tag names come from the caller's request properties and are sent to the server
		// along with the rest of in.
		String nextResultTag = in.getProperty("NEXT_RESULT_TAG");
		String totalTag = in.getProperty("TOTAL_TAG");

		// A missing tag returns 2 or 3 without sending anything.
		if (nextResultTag == null) {
			return 2;
		}

		if (totalTag == null) {
			return 3;
		}

		// 通过request发送数据
		DataPacket receiveDataPacket = requestDataPacket(in);
		receiveDataPacket.setVersion(version);

		long status = receiveDataPacket.getStatus();
		if (status != 0)
			return status;

		NVRepository nvRepo = receiveDataPacket.getNVRepository();
		Properties result = new Properties();
		for (int i = 0; i < nvRepo.size(); i++) {
			NameValuePair nvPair = nvRepo.elementAt(i);
			String name = nvPair.getName();
			String value;

			if (characterEncoding != null) {
				value = new String(nvPair.getValue(), characterEncoding);
				log.debug("OUT(" + characterEncoding + "): " + name + "="
						+ value);
			} else {
				value = new String(nvPair.getValue());
				log.debug("OUT: " + name + "=" + value);
			}

			// A pair named by nextResultTag starts a new record and a pair named by totalTag
			// closes it: NEXT=1, CN=a, TOTAL=2, NEXT=2, CN=b, TOTAL=2 puts two records in out and
			// sets total to 2, and any pairs after the last totalTag are never added.
			if (name.equals(nextResultTag)) {
				result = new Properties();
				result.setProperty(nextResultTag, value);
			} else {
				result.setProperty(name, value);
				if (name.equals(totalTag)) {
					out.add(result);
					// Each closed record overwrites total, so the last value wins; a non-numeric
					// value throws NumberFormatException after the record has already been added.
					total.setValue(Integer.parseInt(value));
				} else if (name.equals("SQL_RECORDS_COUNT")
						|| name.equals("SQL_RECORDS_INDEX")
						|| name.equals("SQL_SCRIPT_RUNTIME")) {
					// These statistics stay in the current record as well as being copied to
					// sqlOut.
					sqlOut.setProperty(name, value);
				}
			}
		}
		return receiveDataPacket.getStatus();
	}

	private DataPacket requestDataPacket(Properties in) throws IOException {

		Enumeration names = in.propertyNames();

		DataPacket sendDataPacket = new DataPacket(version);
		for (int i = 0; i < in.size(); i++) {

			String name = (String) names.nextElement();
			String value = in.getProperty(name);
			if (characterEncoding != null) {
				byte[] valueBuf = value.getBytes(characterEncoding);
				sendDataPacket.getNVRepository().add(
						new NameValuePair(name, valueBuf));
				log.debug("IN(" + characterEncoding + "): [" + name + "]=["
						+ new String(valueBuf, characterEncoding) + "]");
			} else {
				sendDataPacket.getNVRepository().add(
						new NameValuePair(name, value));
				log.debug("IN: [" + name + "]=[" + value + "]");
			}
		}

		// The whole request is written before the reply is read, and the read blocks until a
		// packet arrives or the socket timeout throws SocketTimeoutException.
		sendDataPacket.serialize(sckClient.getOutputStream());

		boolean forceV2 = false;
		// Only version 2 sets forceV2 for reading the reply.
		if (version == 2) {
			forceV2 = true;
		}
		DataPacket receiveDataPacket = DataPacket.getInstance(sckClient
				.getInputStream(), forceV2);
		return receiveDataPacket;
	}
}
