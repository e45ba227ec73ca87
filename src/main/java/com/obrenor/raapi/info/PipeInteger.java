/*
 * Mutable int holder for passing a value out through a parameter; starts at 0.
 */
package com.obrenor.raapi.info;

/**
 * 用于输出参数的整数
 */
public class PipeInteger {
	private int value;

	public void setValue(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
