/*
 * Checked exception that carries only a message, with nothing else added.
 */
package com.obrenor.cryptorole;

/**
 * 密码运算异常（无法读取的签名数据等）
 */
public class CryptoException extends Exception {
	public CryptoException(String message) {
		super(message);
	}
}
