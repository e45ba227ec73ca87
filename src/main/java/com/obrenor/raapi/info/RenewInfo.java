/*
 * User registration fields plus the serial number of the certificate that a renewal replaces.
 */
package com.obrenor.raapi.info;

/**
 * 证书更新信息
 */
public class RenewInfo extends UserInfo {
	/** 要更新的证书序列号（大写十六进制） **/
	private String certSerialNumber;

	public String getCertSerialNumber() {
		return certSerialNumber;
	}

	public void setCertSerialNumber(String certSerialNumber) {
		this.certSerialNumber = certSerialNumber;
	}
}
