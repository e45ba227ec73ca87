/*
 * Turns numeric return codes into eight-digit hex strings and back, and looks up a fixed message
 * for each known code, with one generic text for any other code.
 */
package com.obrenor.raapi.dictionary;

import java.util.HashMap;
import java.util.Map;

/**
 * ICA/RA服务返回码字典
 */
public class ICADictionary {
	private static final Map<Long, String> MESSAGES = new HashMap<Long, String>();

	static {
		MESSAGES.put(0L, "操作成功");
		MESSAGES.put(2L, "查询请求缺少NEXT_RESULT_TAG");
		MESSAGES.put(3L, "查询请求缺少TOTAL_TAG");
		MESSAGES.put(0x1001L, "未知的服务");
		MESSAGES.put(0x1002L, "帐号验证失败");
		MESSAGES.put(0x1003L, "请求字段错误或缺失");
		MESSAGES.put(0x1004L, "没有该申请或证书");
		MESSAGES.put(0x1005L, "用户口令错误");
		MESSAGES.put(0x1006L, "证书已吊销");
	}

	/**
	 * 返回码的8位大写十六进制表示
	 */
	public String getHexCode(long code) {
		// Only the low 32 bits are kept: -1 becomes FFFFFFFF and 0x1003 becomes 00001003.
		return String.format("%08X", code & 0xFFFFFFFFL);
	}

	/**
	 * 十六进制返回码转为数值
	 */
	public long getLongCode(String hexCode) {
		return Long.parseLong(hexCode, 16);
	}

	/**
	 * 返回码的说明信息
	 */
	public String getMessage(long code) {
		String message = MESSAGES.get(code);
		return message == null ? "未知错误" : message;
	}
}
