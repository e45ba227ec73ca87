/*
 * Checked exception that carries only a message, with nothing else added.
 */
package com.obrenor.ica;

/**
 * 没有可用的ICA服务
 */
public class IcaUnavailable extends Exception {
	public IcaUnavailable(String message) {
		super(message);
	}
}
