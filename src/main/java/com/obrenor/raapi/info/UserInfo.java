/*
 * Holds the name, organization, password and Base64 PKCS#10 request that enrolment and renewal
 * copy into their requests; fields start null, and null fields are left out of the request.
 */
package com.obrenor.raapi.info;

/**
 * 用户注册信息
 */
public class UserInfo {
	/** 用户名 **/
	private String userName;
	/** 组织机构 **/
	private String userOrganization;
	/** 用户口令 **/
	private String userPassword;
	/** PKCS#10证书请求（Base64） **/
	private String certReqBuf;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserOrganization() {
		return userOrganization;
	}

	public void setUserOrganization(String userOrganization) {
		this.userOrganization = userOrganization;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getCertReqBuf() {
		return certReqBuf;
	}

	public void setCertReqBuf(String certReqBuf) {
		this.certReqBuf = certReqBuf;
	}
}
