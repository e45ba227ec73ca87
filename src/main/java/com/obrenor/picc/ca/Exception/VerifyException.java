/*
 * Checked exception that carries only a message, with nothing else added.
 */
package com.obrenor.picc.ca.Exception;

/**
 * 登录验证失败
 */
public class VerifyException extends Exception {
	public VerifyException(String message) {
		super(message);
	}
}
