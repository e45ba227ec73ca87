/*
 * Reads LDAP settings from the first ldap element of cvm.xml and uses them to fetch a user's
 * account values from one attribute of that user's directory entry. getLdapInfo builds the
 * AppAccountInfo that searchEntryStringAttr needs. Each search opens, binds and closes its own
 * connection, so calls share no state. Values can be narrowed to one appid by a prefix of the
 * appid followed by a colon.
 */
package com.obrenor.picc.ca.account;

import com.obrenor.picc.ca.Exception.AccountException;
import com.obrenor.picc.ca.info.AppAccountInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchResults;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * 从帐号信息：LDAP中用户条目的属性值，格式为appid:帐号:base64(密码)
 */
public class AccountHelper {
	private static final String CONFIG_FILE_NAME = "cvm.xml";

	/**
	 * 读取cvm.xml中的ldap配置
	 * @param path cvm.xml所在目录，""为工作目录
	 * @return ldap配置，没有ldap项时返回null
	 */
	public AppAccountInfo getLdapInfo(String path) throws SAXException, IOException, ParserConfigurationException {
		File config = new File(new File(path).getAbsoluteFile(), CONFIG_FILE_NAME);
		Element ldap = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config)
				.getElementsByTagName("ldap").item(0);
		// A config with no ldap element gives null rather than an exception.
		if (ldap == null) {
			return null;
		}
		AppAccountInfo info = new AppAccountInfo();
		info.setLdapUrl(ldap.getAttribute("url"));
		// A missing port attribute reads as an empty string, which makes parseInt throw
		// NumberFormatException.
		info.setPort(Integer.parseInt(ldap.getAttribute("port")));
		info.setAttrName(ldap.getAttribute("attrName"));
		info.setLdapBaseDN(ldap.getAttribute("baseDN"));
		info.setLdapAdmin(ldap.getAttribute("admin"));
		info.setLdapPwd(ldap.getAttribute("password"));
		return info;
	}

	/**
	 * 取用户（cn）的全部从帐号
	 */
	public List searchEntryStringAttr(AppAccountInfo info, String cn) throws AccountException {
		return searchEntryStringAttr(info, cn, null);
	}

	/**
	 * 取用户（cn）在应用系统appid中的从帐号，appid为null时取全部
	 */
	public List searchEntryStringAttr(AppAccountInfo info, String cn, String appid) throws AccountException {
		LDAPConnection ld = new LDAPConnection();
		try {
			ld.connect(info.getLdapUrl(), info.getPort());
			ld.authenticate(info.getLdapAdmin(), info.getLdapPwd());
			LDAPSearchResults results = ld.search(info.getLdapBaseDN(), LDAPConnection.SCOPE_SUB,
					"(cn=" + cn + ")", new String[] { info.getAttrName() }, false);
			if (!results.hasMoreElements()) {
				throw new AccountException("LDAP中没有用户：" + cn);
			}
			// Only the first returned entry is read, even if several entries share the cn.
			LDAPEntry entry = results.next();
			List accounts = new ArrayList();
			LDAPAttribute attr = entry.getAttribute(info.getAttrName());
			// An entry without the attribute yields an empty list, not an error.
			Enumeration values = attr == null ? Collections.emptyEnumeration() : attr.getStringValues();
			while (values.hasMoreElements()) {
				String value = (String) values.nextElement();
				// The colon is part of the match: appid "ab" keeps "ab:x" but not "abc:x".
				if (appid == null || value.startsWith(appid + ":")) {
					accounts.add(value);
				}
			}
			return accounts;
		} catch (LDAPException e) {
			throw new AccountException("LDAP查询失败：" + e.toString());
		} finally {
			// Errors from disconnect are swallowed, so they never replace the returned list or the
			// exception already thrown.
			try {
				if (ld.isConnected()) {
					ld.disconnect();
				}
			} catch (LDAPException e) {
			}
		}
	}
}
