/*
 * Checked exception that carries only a message, with nothing else added.
 */
package com.obrenor.picc.ca.Exception;

/**
 * LDAP从帐号信息获取失败
 */
public class AccountException extends Exception {
	public AccountException(String message) {
		super(message);
	}
}
