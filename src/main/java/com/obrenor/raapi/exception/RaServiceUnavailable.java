/*
 * Checked exception that carries only a message, with nothing else added.
 */
package com.obrenor.raapi.exception;

/**
 * 无法连接RA服务或与RA服务通讯失败
 */
public class RaServiceUnavailable extends Exception {
	public RaServiceUnavailable(String message) {
		super(message);
	}
}
