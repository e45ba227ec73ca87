/*
 * Authenticates a login by one of two routes and returns the account names stored in LDAP for the
 * signer. When the signed string begins with "CN=", it comes from a gateway: a keyed SHA-1 digest
 * and a timestamp window are checked, an HTTPS cross-check runs if a GIP field is present, and the
 * CN is parsed from the string. Any other string is checked with SVM signature verification and
 * CVM certificate validation, and the CN is taken from the certificate subject. Both routes then
 * query AccountHelper for the accounts bound to that CN, optionally narrowed to one appid.
 */
package com.obrenor.picc.ca.verify;

import com.obrenor.cert.Names;
import com.obrenor.cryptorole.CryptoException;
import com.obrenor.cryptorole.SignatureVerifyException;
import com.obrenor.cvm.CVM;
import com.obrenor.picc.ca.Exception.AccountException;
import com.obrenor.picc.ca.Exception.VerifyException;
import com.obrenor.picc.ca.account.AccountHelper;
import com.obrenor.picc.ca.info.AppAccountInfo;
import com.obrenor.picc.ca.util.HttpsClient;
import com.obrenor.svm.SVM;
import com.obrenor.util.CertUtils;
import com.obrenor.util.RegexUtils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class VerifyHelper
{
	// 网关登录串的有效时间（秒）
	private static final long LOGIN_TIME_LIMIT = 300;
	
	/**
	 * 登录验证方法(支持开发DEMO使用)
	 * @param appid		应用系统ID
	 * @param toSignStr		登陆成功之后可以获得
	 * @param signedDataStr 登陆成功之后可以获得
	 * @return 用户的帐号信息数组
	 * @throws VerifyException
	 */
	public static String[] loginVerify(String appid,String toSignStr, String signedDataStr) throws VerifyException{
		// Static entry point that reads the LDAP configuration with an empty path. It returns
		// null, not an empty array, when no accounts are found or when the LDAP configuration
		// comes back null.
		System.out.println("进入天威诚信接口文件");
		System.out.println("toSign:"+toSignStr);
		System.out.println("Signature:"+signedDataStr);
		List appAccount=new ArrayList();		
		String[] accounts=null;
		// Both inputs must be non-null and non-empty before either route is chosen.
		if(toSignStr==null||"".equals(toSignStr)||signedDataStr==null||"".equals(signedDataStr)){
			throw new VerifyException("参数值异常(loginVerify1)：toSign或Signature为空");
		}
		String ldapCertDN = null;
		// 判断登录证书的类型，若以CN =开头，进入网关登录
		if (toSignStr.startsWith("CN=")) {
			// Only a string starting exactly with "CN=" takes the gateway route. A DN written as
			// "cn=" or with a leading space goes to certificate signature verification instead.
			System.out.println("通过网关方式进行系统登录!");

			try {
				// 验证网关签名
				// toSignStr：证书中已存在的值（CN, O, SID, GIP, CIP, Time）
				// signedDataStr：网关登录串中Signature属性的值
				// 返回： true& false

				boolean verifyResult = VerifyVPNAndTime(toSignStr, signedDataStr);
				// False covers a digest mismatch, a missing gateway.sign.key property, an
				// unparsable Time value, and a time gap over LOGIN_TIME_LIMIT seconds.
				if (!verifyResult) {
					throw new VerifyException("网关验证失败(loginVerify2)，请重新登录或联系管理员");
				}

			} catch (VerifyException ex) {
				// The specific loginVerify2 message thrown just above is caught here and replaced,
				// so callers only ever see loginVerify3 for any gateway signature failure.
				throw new VerifyException("网关验证异常，请重新登录或联系管理员！(loginVerify3)");
			}
			// 网关、双网方式IP地址的验证 只在前置机上起作用
			// 双网方式，判断是否有GIP字段，有则通过https去验证GIP与CIP是否相等
			if (toSignStr.indexOf("GIP=") != -1) {
				String err = null;

				System.out.println("开始连接https**************");
				// HttpsClient.GetGIP signals success only with an empty string. Null and any
				// non-empty text both reject the login, and non-empty text is appended to the
				// message.
				if((err = HttpsClient.GetGIP(4430, toSignStr, signedDataStr))==null){
					throw new VerifyException("网关验证失败，请重新登录或联系管理员(loginVerify4-1):"+err);
				}
				if(!"".equals(err)){
					throw new VerifyException("网关验证失败，请重新登录或联系管理员(loginVerify4-2):"+err);
				}
				System.out.println("结束连接https**************"+err);
			}
			// The CN comes from the signed string itself, not from a certificate. For example,
			// "CN=00A00001,O=..." gives "00A00001".
			ldapCertDN = getLdapCertDn(toSignStr);

			try {
				AccountHelper accHelper = new AccountHelper();
				AppAccountInfo accountInfo;
				try {
					// An empty path is passed here, while the instance overload passes the
					// caller's cvmpath. The three parser and IO failures all map to the same
					// loginVerify6 message.
					accountInfo = accHelper.getLdapInfo("");
				} catch (SAXException e) {
					throw new VerifyException("登录异常：读取LDAP配置失败(loginVerify6):" + e.getMessage());
				} catch (IOException e) {
					throw new VerifyException("登录异常：读取LDAP配置失败(loginVerify6):" + e.getMessage());
				} catch (ParserConfigurationException e) {
					throw new VerifyException("登录异常：读取LDAP配置失败(loginVerify6):" + e.getMessage());
				}
				// If no LDAP configuration is returned, the lookup is skipped silently and
				// appAccount stays an empty list, so the method ends by returning null.
				if (accountInfo != null) {
					// 验证登录证书在证书中的位置，返回登录证书对应应用系统的账号信息存储在数组中
					if("".equals(appid)||appid==null){
						// With no appid, the search covers the CN across all applications. With an
						// appid, the three-argument form is used.
						appAccount = accHelper.searchEntryStringAttr(accountInfo,ldapCertDN);
					}else{
						appAccount = accHelper.searchEntryStringAttr(accountInfo,ldapCertDN,appid);
					}
						
					if (appAccount == null||"".equals(appAccount)) {
						throw new VerifyException("登录异常：LDAP获取从账号信息失败(loginVerify5)");
					}
					System.out.println("Authenticate Successful!");
				}
			} catch (AccountException ex) {
				throw new VerifyException("登录异常：LDAP获取从账号信息失败(loginVerify6)");
			}

		} else {
			try {
				// 验证签名, toSignStr:登录字符串, signedDataStr:签名
				X509Certificate cert = verifySignature(toSignStr, signedDataStr);
				// A null certificate from SVM means the signature did not verify. A
				// VerifyException from verifySignature also lands in the catch below.
				if (cert == null||"".equals(cert)) {
					throw new VerifyException("验证登录签名失败(loginVerify8)");
				}
				// A non-zero CVM code rejects the login before any LDAP access. Only 0 proceeds to
				// the account lookup.
				int ret = verifyCertificate(cert);
				System.out.println("ret:"+ret);
				// 验证证书成功后，判断后台有无该app id对应的账号信息存在
				if (ret == 0) {
					try {
						// 通过公钥证书对象获取登录证书信息
						// 证书对象：cert
						// 返回 ： 证书的CN

						ldapCertDN = getLdapCertDn(cert);

						// 通过从账号信息库中查询该CN对应的账号是否存在（publicCertificate）
						// ldapCertDN:证书对应的CN
						// 返回 ： 账号信息列表

						AccountHelper accHelper = new AccountHelper();
						AppAccountInfo accountInfo = accHelper.getLdapInfo("");
						if (accountInfo != null) {
							// 验证登录证书在证书中的位置，返回登录证书对应应用系统的账号信息存储在数组中
							if("".equals(appid)||appid==null){
								appAccount = accHelper.searchEntryStringAttr(accountInfo,ldapCertDN);
							}else{
								appAccount = accHelper.searchEntryStringAttr(accountInfo,ldapCertDN,appid);
							}
							if (appAccount == null||"".equals(appAccount)) {
								throw new VerifyException("登录异常：LDAP获取从账号信息失败(loginVerify7)");
								
							}
						}
					} catch (AccountException ex) {
						throw new VerifyException(ex.getMessage());
					}
				} else {
					String errorMsg = "验证证书失败：";
					// Codes 1 to 6 and 8 get a reason appended. Any other non-zero code, such as
					// 7, gives the bare prefix with no reason.
					switch (ret) {
					case 1:
						errorMsg += "过期但没有被吊销过";
						break;
					case 2:
						errorMsg += "已吊销但还没有过期";
						break;
					case 3:
						errorMsg += "不是系统所支持的CA所颁发";
						break;
					case 4:
						errorMsg += "非法CA所颁发证书";
						break;
					case 5:
						errorMsg += "没有可供查询的CRL";
						break;
					case 6:
						errorMsg += "过期而且被吊销";
						break;
					case 8:
						errorMsg += "账户不匹配";
						break;
					default:
						break;
					}
					throw new VerifyException(errorMsg);
				}
			} catch (Exception e) {
				// Every failure in this branch is rewrapped here with the loginVerify9 prefix,
				// including the VerifyExceptions thrown above and getLdapInfo parse errors. The
				// inner message is kept after the colon.
				throw new VerifyException("登录异常(loginVerify9):"+e.getMessage());
			}
		
		}
		
		// The list is copied into a String array of the same size. An empty result returns null
		// rather than a zero-length array.
		if(appAccount.size()!=0){
			accounts = new String[appAccount.size()];
			appAccount.toArray(accounts); 
		}
		return accounts;//用户的帐号信息数组	
	}
	
	/**
	 * 登录验证方法(支持数据托管使用)
	 * @param appid		应用系统ID
	 * @param toSignStr		登陆成功之后可以获得
	 * @param signedDataStr 登陆成功之后可以获得
	 * @param cvmpath		CVM.jar存放的路径 
	 * @param isSame		前置机是否为本机 （yes还是no）
	 * @return 用户的帐号信息数组；isSame为no时返回证书的CN
	 * @throws VerifyException
	 */
	public String[] loginVerify(String appid,String toSignStr, String signedDataStr,StringBuffer cvmpath,String isSame) throws VerifyException{
		// Instance overload for a hosted setup. It differs from the static version in that LDAP
		// configuration is read from cvmpath, and on the gateway route it can return just the CN
		// without consulting LDAP.
		System.out.println("进入天威诚信接口文件");
		System.out.println("toSign:"+toSignStr);
		System.out.println("Signature:"+signedDataStr);
		System.out.println("isSame:"+isSame);
		List appAccount=new ArrayList();		
		String[] accounts=null;
		if(toSignStr==null||"".equals(toSignStr)||signedDataStr==null||"".equals(signedDataStr)){
			throw new VerifyException("参数值异常(loginVerify1)：toSign或Signature为空");
		}
		String ldapCertDN = null;
		// 判断登录证书的类型，若以CN =开头，进入网关登录
		if (toSignStr.startsWith("CN=")) {
			System.out.println("通过网关方式进行系统登录!");

			try {
				// 验证网关签名
				// toSignStr：证书中已存在的值（CN, O, SID, GIP, CIP, Time）
				// signedDataStr：网关登录串中Signature属性的值
				// 返回： true& false

				boolean verifyResult = VerifyVPNAndTime(toSignStr, signedDataStr);
				if (!verifyResult) {
					throw new VerifyException("网关验证失败(loginVerify2)，请重新登录或联系管理员");
				}

			} catch (VerifyException ex) {
				throw new VerifyException("网关验证异常，请重新登录或联系管理员！(loginVerify3)");
			}
			// 网关、双网方式IP地址的验证 只在前置机上起作用
			// 双网方式，判断是否有GIP字段，有则通过https去验证GIP与CIP是否相等
			if (toSignStr.indexOf("GIP=") != -1) {
				String err = null;

				System.out.println("开始连接https**************");
				if((err = HttpsClient.GetGIP(4430, toSignStr, signedDataStr))==null){
					throw new VerifyException("网关验证失败，请重新登录或联系管理员(loginVerify4-1):"+err);
				}
				if(!"".equals(err)){
					throw new VerifyException("网关验证失败，请重新登录或联系管理员(loginVerify4-2):"+err);
				}
				System.out.println("结束连接https**************"+err);
			}
			// One-element array used to hand back the CN alone, when the gateway route stops
			// before the account lookup.
			String[] cn={""};
			ldapCertDN = getLdapCertDn(toSignStr);
			// 如果前置机不是本机，则cn返回给应用系统，让应用系统将cn传递给前置机，前置机通过cn获取从帐号信息
			if (isSame.equalsIgnoreCase("no")) {
				
				cn[0]=ldapCertDN;				
				return cn;
			}
			try {
				AccountHelper accHelper = new AccountHelper();
				AppAccountInfo accountInfo;
				try {
					// cvmpath is converted to a String and used as the location from which
					// AccountHelper reads its LDAP settings.
					accountInfo = accHelper.getLdapInfo(cvmpath.toString());
				} catch (SAXException e) {
					throw new VerifyException("登录异常：读取LDAP配置失败(loginVerify6):" + e.getMessage());
				} catch (IOException e) {
					throw new VerifyException("登录异常：读取LDAP配置失败(loginVerify6):" + e.getMessage());
				} catch (ParserConfigurationException e) {
					throw new VerifyException("登录异常：读取LDAP配置失败(loginVerify6):" + e.getMessage());
				}
				if (accountInfo != null) {
					// 验证登录证书在证书中的位置，返回登录证书对应应用系统的账号信息存储在数组中
					if("".equals(appid)||appid==null){
						appAccount = accHelper.searchEntryStringAttr(accountInfo,ldapCertDN);
					}else{
						appAccount = accHelper.searchEntryStringAttr(accountInfo,ldapCertDN,appid);
					}
						
					if (appAccount == null||"".equals(appAccount)) {
						throw new VerifyException("登录异常：LDAP获取从账号信息失败(loginVerify5)");
					}
					System.out.println("Authenticate Successful!");
				}
			} catch (AccountException ex) {
				throw new VerifyException("登录异常：LDAP获取从账号信息失败(loginVerify6)");
			}

		} else {
			try {
				// 验证签名, toSignStr:登录字符串, signedDataStr:签名
				X509Certificate cert = verifySignature(toSignStr, signedDataStr);
				if (cert == null||"".equals(cert)) {
					throw new VerifyException("验证登录签名失败(loginVerify8)");
				}
				int ret = verifyCertificate(cert);
				System.out.println("ret:"+ret);
				// 验证证书成功后，判断后台有无该app id对应的账号信息存在
				if (ret == 0) {
					try {
						// 通过公钥证书对象获取登录证书信息
						// 证书对象：cert
						// 返回 ： 证书的CN

						ldapCertDN = getLdapCertDn(cert);

						// 通过从账号信息库中查询该CN对应的账号是否存在（publicCertificate）
						// ldapCertDN:证书对应的CN
						// 返回 ： 账号信息列表

						AccountHelper accHelper = new AccountHelper();
						AppAccountInfo accountInfo = accHelper.getLdapInfo(cvmpath.toString());
						if (accountInfo != null) {
							// 验证登录证书在证书中的位置，返回登录证书对应应用系统的账号信息存储在数组中
							if("".equals(appid)||appid==null){
								appAccount = accHelper.searchEntryStringAttr(accountInfo,ldapCertDN);
							}else{
								appAccount = accHelper.searchEntryStringAttr(accountInfo,ldapCertDN,appid);
							}
							if (appAccount == null||"".equals(appAccount)) {
								throw new VerifyException("登录异常：LDAP获取从账号信息失败(loginVerify7)");
								
							}
						}
					} catch (AccountException ex) {
						throw new VerifyException(ex.getMessage());
					}
				} else {
					String errorMsg = "验证证书失败：";
					switch (ret) {
					case 1:
						errorMsg += "过期但没有被吊销过";
						break;
					case 2:
						errorMsg += "已吊销但还没有过期";
						break;
					case 3:
						errorMsg += "不是系统所支持的CA所颁发";
						break;
					case 4:
						errorMsg += "非法CA所颁发证书";
						break;
					case 5:
						errorMsg += "没有可供查询的CRL";
						break;
					case 6:
						errorMsg += "过期而且被吊销";
						break;
					case 8:
						errorMsg += "账户不匹配";
						break;
					default:
						break;
					}
					throw new VerifyException(errorMsg);
				}
			} catch (Exception e) {
				throw new VerifyException("登录异常(loginVerify9):"+e.getMessage());
			}
		}
		
		if(appAccount.size()!=0){
			accounts = new String[appAccount.size()];
			appAccount.toArray(accounts); 
		}
		return accounts;//用户的帐号信息数组	
	}
	
	/**
	 * Delegates to SVM.verifySignature, which yields the signer's certificate. Both
	 * SignatureVerifyException and CryptoException become VerifyException carrying only the
	 * original message.
	 */
	public static X509Certificate verifySignature(String toSignStr, String signedDataStr) throws VerifyException {
		X509Certificate signCert = null;
		try {
			signCert = SVM.verifySignature(toSignStr, signedDataStr);
		} catch (SignatureVerifyException e) {
			throw new VerifyException(e.getMessage());
		} catch (CryptoException e) {
			throw new VerifyException(e.getMessage());
		}
		return signCert;
	}

	/*
	 * ret: 验证结果： 0：证书验证通过
	 * 1：过期但是没有被吊销过。2：已吊销但最后证书的过期时间却没有过期
	 * 3：不是系统所能支持的CA所颁发 4：非法CA所颁发证书。5:没有可供查询的CRL
	 * 6：过期而且被吊销
	 * 
	 * 8:账户不匹配
	 */

	public static int verifyCertificate(X509Certificate cert) {
		int ret = 0;
		// The subject DN is printed for logging only. The returned code comes straight from
		// CVM.verifyCertificate, with meanings listed in the comment above.
		String subject = cert.getSubjectDN().toString();
		System.out.println(subject);
		ret = CVM.verifyCertificate(cert);
		return ret;
	}

	/*
	 * 获取证书DN中的CN段（仅当certDN以CN=开头时，否则返回空串）
	 */
	public String getCertCN(String certDN) {
		// Returns the CN only when certDN begins with "CN=". Otherwise it returns the empty string
		// without inspecting the fields.
		String cn = "";
		System.out.println("通过网关登录!");

		String[] fields = certDN.split(",");
		String[] nameValue = null;
		String field = null;

		if (certDN.startsWith("CN=")) {
			if (fields != null) {
				for (int i = 0; i < fields.length; i++) {
					field = fields[i];
					if (field != null && !"".equals(field)) {
						nameValue = field.split("=");
						if (nameValue != null) {
							for (int j = 0; j < nameValue.length; j++) {
								if ("CN".equals(nameValue[j])) {
									// The loop does not stop at the first match, so when several
									// fields name CN, the value from the last one wins.
									cn = nameValue[j + 1];
								}
							}
						}
					}
				}
			}
		}

		return cn;
	}

	/*
	 * 获取CN字段的值，通过X509Certificate中的主体名称
	 */
	private static String getLdapCertDn(X509Certificate signCert) {

		String ldapCertDN = null;

		// A null certificate yields null, which then becomes the ldapCertDN passed to the LDAP
		// search.
		if (signCert == null || "".equals(signCert)) {
			return null;
		}

		// Subject names are extracted through CertUtils with the "BC" provider name. Each key maps
		// to a Vector of values, because an attribute can repeat in a DN.
		Names certNames = CertUtils.getSubjectNames(signCert, "BC");
		Enumeration e = certNames.keys();

		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			Vector values = certNames.getItems(key);
			for (int i = 0; i < values.size(); i++) {
				if ("CN".equals(key)) {
					// Every CN value overwrites the previous one, so the last CN in the
					// enumeration order of Names is returned.
					ldapCertDN = (String) values.elementAt(i);
				}
			}

		}
		return ldapCertDN;
	}

	/*
	 * 根据CIP时间戳获取与当前时间的时间差（秒）
	 */
	private static long verifyTime(String loginTime) throws ParseException {
		// Returns the current time minus loginTime, in whole seconds. The result is positive for a
		// login in the past and negative for one in the future.
		String sysDate = "";
		String currentTime = "";
		long ct = 0;
		long lt = 0;
		long result = 0;

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Calendar date = Calendar.getInstance();

		java.util.Date currentDate = date.getTime();

		sysDate = formatter.format(currentDate);

		SimpleDateFormat timeFormatter = new SimpleDateFormat("HHmmss");

		java.util.Date time = new java.util.Date();
		String sysTime = timeFormatter.format(time);

		// The current date and time are formatted from two separate Date readings and joined as
		// yyyyMMddHHmmss. This lets one formatter parse both sides.
		currentTime = sysDate + sysTime;

		// Dashes, colons and spaces are stripped so that a value such as "2010-04-21 10:41:09"
		// becomes "20100421104109", matching the yyyyMMddHHmmss pattern below.
		loginTime = RegexUtils.exceptMatchesIgnoreCase(loginTime, "-");
		loginTime = RegexUtils.exceptMatches(loginTime, ":");
		loginTime = RegexUtils.exceptMatches(loginTime, " ");

		SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
		ct = dateTimeFormatter.parse(currentTime).getTime();
		lt = dateTimeFormatter.parse(loginTime).getTime();

		// The millisecond difference is divided by 1000, using integer division that truncates.
		// For example, 10:41:09 compared with a current time of 10:47:00 gives 351.
		result = (ct - lt) / 1000;

		return result;

	}

	/*
	 * 验证签名：对msg加密钥做SHA-1摘要，Base64后与encryptMsg比较
	 */
	private static boolean verifyVPN(String msg, String encryptMsg) throws VerifyException {

		// Expects the gateway signature to be the Base64 of SHA-1 over msg followed by the shared
		// key.
		boolean result = false;
		try {
			// The shared key is read from the gateway.sign.key system property. When it is unset,
			// every gateway login fails here.
			String password_Sign = System.getProperty("gateway.sign.key");
			if (password_Sign == null) {
				return false;
			}
			MessageDigest alga = MessageDigest.getInstance("SHA-1");
			String enMsg = msg + password_Sign;
			// getBytes() uses the platform default charset, so the digest depends on it for
			// non-ASCII text in msg or the key.
			alga.update(enMsg.getBytes());
			byte[] digesta = alga.digest();
			Base64.Encoder base64 = Base64.getEncoder();
			String base64Digesta = base64.encodeToString(digesta);

			// MessageDigest.isEqual compares the two byte arrays in time that does not depend on
			// where they first differ.
			if (MessageDigest.isEqual(base64Digesta.getBytes("UTF-8"), encryptMsg.getBytes("UTF-8"))) {
				result = true;
			}
		} catch (Exception ex) {
			return false;
		}

		return result;
	}

	/*
	 * 验证VPN签名，并校验时间戳（登录串中的Time与当前时间相差不超过LOGIN_TIME_LIMIT秒）
	 */
	private static boolean VerifyVPNAndTime(String toSign, String Signature) throws VerifyException {
		// 验证VPN签名
		boolean ret = verifyVPN(toSign, Signature);
		try {
			// The time check runs only if the digest matched, because of the short-circuit &&. The
			// pattern strips everything through ",Time=" and from any later comma, leaving the
			// Time value. Taking the absolute value rejects timestamps more than LOGIN_TIME_LIMIT
			// (300) seconds in the future as well as in the past; a gap of 351 seconds, for
			// example, fails.
			if (ret && Math.abs(verifyTime(RegexUtils.exceptMatches(toSign, "^.*,Time=|,.*$"))) > LOGIN_TIME_LIMIT) {
				ret = false;
			}
		} catch (ParseException e) {
			ret = false;
		}

		return ret;
	}

	private static String getLdapCertDn(String toSignStr) {

		String ldapCertDN = null;

		// The string is split on commas, then each field on "=", and the token after a "CN" token
		// is kept. For "CN=00A00001,O=...,Time=...", this returns "00A00001". If CN appears more
		// than once, the last match wins.
		String[] fields = toSignStr.split(",");
		String[] nameValue = null;
		String field = null;

		if (fields != null) {
			for (int i = 0; i < fields.length; i++) {
				field = fields[i];
				if (field != null && !"".equals(field)) {
					nameValue = field.split("=");
					if (nameValue != null) {
						for (int j = 0; j < nameValue.length; j++) {
							if ("CN".equals(nameValue[j])) {
								ldapCertDN = nameValue[j + 1];
							}
						}
					}
				}
			}
		}
		return ldapCertDN;
	}


	/**
	 * Calls the static three-argument loginVerify through an instance with an empty appid and a
	 * sample gateway login string. The result and any VerifyException are discarded.
	 */
	public static void main(String[] args) {
		VerifyHelper verifyHelper=new VerifyHelper();
		String toSign="CN=00A00001,O=Example Insurance Co,CIP=203.0.113.10,GIP=203.0.113.20,SID=0&1271817665638260,Time=2010-04-21 10:41:09";
		String Signature="CXIVi70noUS/oc5Bvbzgrq6QxMg=";
		String[] accounts=null;
		try {
			accounts=verifyHelper.loginVerify("", toSign, Signature);
		} catch (VerifyException e) {

		}
			
	}
}
