/*
 * Asks the gateway named by the GIP field of a comma-separated login string which client address
 * it sees, and compares the first reply line with the CIP field. GetGIP reads both fields through
 * getField and sends the login string and signature as URL-encoded query parameters over HTTPS.
 */
package com.obrenor.picc.ca.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

/**
 * 双网方式网关IP验证：通过https向网关（GIP）询问它看到的客户端地址，与CIP比较
 */
public class HttpsClient {
	/**
	 * @param port 网关https端口
	 * @param toSign 网关登录串（含GIP、CIP）
	 * @param signature 网关签名
	 * @return 地址一致时为""，不一致时为说明信息，网关无应答时为null
	 */
	public static String GetGIP(int port, String toSign, String signature) {
		String gip = getField(toSign, "GIP");
		String cip = getField(toSign, "CIP");
		try {
			URL url = new URL("https://" + gip + ":" + port + "/?toSign=" + URLEncoder.encode(toSign, "UTF-8")
					+ "&Signature=" + URLEncoder.encode(signature, "UTF-8"));
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String seen;
			try {
				seen = in.readLine();
			} finally {
				in.close();
			}
			// A reply with no line counts as empty, so it matches only an empty CIP; any other
			// mismatch returns a message.
			seen = seen == null ? "" : seen.trim();
			if (seen.equals(cip)) {
				return "";
			}
			return "网关[" + gip + "]看到的客户端地址[" + seen + "]与CIP[" + cip + "]不一致";
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 取登录串中name=value的value
	 */
	private static String getField(String toSign, String name) {
		String[] items = toSign.split(",");
		for (int i = 0; i < items.length; i++) {
			if (items[i].startsWith(name + "=")) {
				// Item "SID=1" with name SID returns "1"; the first matching item wins.
				return items[i].substring(name.length() + 1);
			}
		}
		return null;
	}
}
