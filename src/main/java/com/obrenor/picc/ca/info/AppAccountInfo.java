/*
 * Holds the settings for writing user account data to an LDAP directory: server address, port,
 * base DN, the target attribute and the administrator login used for writes. Each value is a plain
 * property with a getter and setter, and none of them is validated. The strings start empty and
 * the port starts at 389.
 */
package com.obrenor.picc.ca.info;

public class AppAccountInfo {
	// 用户帐号信息存储的ldap的地址
	private String ldapUrl = "";
	// 端口
	private int port = 389;
	// 保存到ldap的属性，一般此属性应该存放用户密码
	private String attrName = "";
	// ldap的根目录
	private String ldapBaseDN = "";
	// 向ldap存放用户信息的管理员用户名，如：cn=Manager,dc=fingerUM
	private String ldapAdmin = "";
	// 向ldap存放用户信息的管理员密码
	private String ldapPwd = "";

	public void setLdapUrl(String ldapUrl) {
		this.ldapUrl = ldapUrl;
	}

	public String getLdapUrl() {
		return ldapUrl;
	}

	public void setLdapAdmin(String ldapAdmin) {
		this.ldapAdmin = ldapAdmin;
	}

	public String getLdapAdmin() {
		return ldapAdmin;
	}

	public void setLdapPwd(String ldapPwd) {
		this.ldapPwd = ldapPwd;
	}

	public String getLdapPwd() {
		return ldapPwd;
	}

	/**
	 * Any int is accepted here; no range check is made.
	 */
	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	public String getAttrName() {
		return attrName;
	}

	public void setLdapBaseDN(String ldapBaseDN) {
		this.ldapBaseDN = ldapBaseDN;
	}

	public String getLdapBaseDN() {
		return ldapBaseDN;
	}

}
