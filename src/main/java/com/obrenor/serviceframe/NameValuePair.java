/*
 * Holds a String name and a byte array value, stored as given; the String constructor encodes with
 * the platform default charset.
 */
package com.obrenor.serviceframe;

/**
 * ServiceFrame数据包中的一个名值对，值为字节
 */
public class NameValuePair {
	private String name;
	private byte[] value;

	/**
	 * 值取value.getBytes()（平台默认字符编码）
	 */
	public NameValuePair(String name, String value) {
		this(name, value.getBytes());
	}

	public NameValuePair(String name, byte[] value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public byte[] getValue() {
		return value;
	}
}
