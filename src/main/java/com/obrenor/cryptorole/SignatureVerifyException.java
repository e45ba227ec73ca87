/*
 * Checked exception that carries only a message, with nothing else added.
 */
package com.obrenor.cryptorole;

/**
 * 签名验证失败
 */
public class SignatureVerifyException extends Exception {
	public SignatureVerifyException(String message) {
		super(message);
	}
}
