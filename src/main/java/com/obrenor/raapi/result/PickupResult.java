package com.obrenor.raapi.result;

import com.obrenor.util.DateUtils;

import java.util.Date;

/**
 * 证书取回结果类
 */
public class PickupResult extends OperationResult {
	/** 审批时间 **/
	private Date certApproveDate;
	/** 颁发者DN **/
	private String certIssuerDN;
	/** 颁发者MD5哈希值 **/
	private String certIssuerHashMD5;
	/** 证书有效期最终时间 **/
	private Date certNotAfter;
	/** 证书有效期起始时间 **/
	private Date certNotBefore;
	/** 申请时间 **/
	private Date certReqDate;
	/** 证书序列号 **/
	private String certSerialNumber;
	/** 证书签名值 **/
	private String certSignBuf;
	/** 证书P7签名数据 **/
	private String certSignBufP7;
	/** 签名时间 **/
	private Date certSignDate;
	/** 证书声明DN **/
	private String certSubjectDN;
	/** 证书声明哈希值 **/
	private String certSubjectHashMD5;

	/**
	 * 获取审批时间
	 * 
	 * @return Date
	 */
	public Date getCertApproveDate() {
		return certApproveDate;
	}

	/**
	 * 设置审批时间
	 * 
	 * @param certApproveDate
	 *            Date
	 */
	public void setCertApproveDate(Date certApproveDate) {
		// The given Date reference is stored without a copy, so later changes to the caller's Date
		// show here. The getters likewise return the stored object. The same holds for every Date
		// setter below.
		this.certApproveDate = certApproveDate;
	}

	/**
	 * The String overloads parse through DateUtils.parseDateLongFormat. A bare null argument does
	 * not compile, because both overloads match; cast it to Date or String.
	 */
	public void setCertApproveDate(String certApproveDate) {
		this.certApproveDate = DateUtils.parseDateLongFormat(certApproveDate);
	}

	/**
	 * 获取颁发者DN
	 * 
	 * @return String
	 */
	public String getCertIssuerDN() {
		return certIssuerDN;
	}

	/**
	 * 设置颁发者DN
	 * 
	 * @param certIssuerDN
	 *            String
	 */
	public void setCertIssuerDN(String certIssuerDN) {
		this.certIssuerDN = certIssuerDN;
	}

	/**
	 * @return String 获取颁发者MD5哈希值
	 */
	public String getCertIssuerHashMD5() {
		return certIssuerHashMD5;
	}

	/**
	 * @param certIssuerHashMD5
	 *            String 设置颁发者MD5哈希值
	 */
	public void setCertIssuerHashMD5(String certIssuerHashMD5) {
		// Hash values are stored as given, with no length or case check.
		this.certIssuerHashMD5 = certIssuerHashMD5;
	}

	/**
	 * 获取证书有效期最终时间
	 * 
	 * @return Date
	 */
	public Date getCertNotAfter() {
		return certNotAfter;
	}

	/**
	 * 设置证书有效期最终时间
	 * 
	 * @param certNotAfter
	 *            Date
	 */
	public void setCertNotAfter(Date certNotAfter) {
		this.certNotAfter = certNotAfter;
	}

	public void setCertNotAfter(String certNotAfter) {
		this.certNotAfter = DateUtils.parseDateLongFormat(certNotAfter);
	}

	/**
	 * 获取证书有效期起始时间
	 * 
	 * @return Date
	 */
	public Date getCertNotBefore() {
		return certNotBefore;
	}

	/**
	 * 设置证书有效期起始时间
	 * 
	 * @param certNotBefore
	 *            Date
	 */
	public void setCertNotBefore(Date certNotBefore) {
		this.certNotBefore = certNotBefore;
	}

	public void setCertNotBefore(String certNotBefore) {
		this.certNotBefore = DateUtils.parseDateLongFormat(certNotBefore);
	}

	/**
	 * 获取申请时间
	 * 
	 * @return Date
	 */
	public Date getCertReqDate() {
		return certReqDate;
	}

	/**
	 * 设置申请时间
	 * 
	 * @param certReqDate
	 *            Date
	 */
	public void setCertReqDate(Date certReqDate) {
		this.certReqDate = certReqDate;
	}

	public void setCertReqDate(String certReqDate) {
		this.certReqDate = DateUtils.parseDateLongFormat(certReqDate);
	}

	/**
	 * 获取证书序列号
	 * 
	 * @return String
	 */
	public String getCertSerialNumber() {
		return certSerialNumber;
	}

	/**
	 * 设置证书序列号
	 * 
	 * @param certSerialNumber
	 *            String
	 */
	public void setCertSerialNumber(String certSerialNumber) {
		// The serial number is stored exactly as passed, with no format or case conversion.
		this.certSerialNumber = certSerialNumber;
	}

	/**
	 * 获取证书签名值
	 * 
	 * @return String
	 */
	public String getCertSignBuf() {
		return certSignBuf;
	}

	/**
	 * 设置证书签名值
	 * 
	 * @param certSignBuf
	 *            String
	 */
	public void setCertSignBuf(String certSignBuf) {
		this.certSignBuf = certSignBuf;
	}

	/**
	 * 获取证书P7签名数据
	 * 
	 * @return String
	 */
	public String getCertSignBufP7() {
		return certSignBufP7;
	}

	/**
	 * 设置证书P7签名数据
	 * 
	 * @param certSignBufP7
	 *            String
	 */
	public void setCertSignBufP7(String certSignBufP7) {
		this.certSignBufP7 = certSignBufP7;
	}

	/**
	 * 获取签名时间
	 * 
	 * @return Date
	 */
	public Date getCertSignDate() {
		return certSignDate;
	}

	/**
	 * 设置签名时间
	 * 
	 * @param certSignDate
	 *            Date
	 */
	public void setCertSignDate(Date certSignDate) {
		this.certSignDate = certSignDate;
	}

	public void setCertSignDate(String certSignDate) {
		this.certSignDate = DateUtils.parseDateLongFormat(certSignDate);
	}

	/**
	 * 获取证书声明DN
	 * 
	 * @return String
	 */
	public String getCertSubjectDN() {
		return certSubjectDN;
	}

	/**
	 * 设置证书声明DN
	 * 
	 * @param certSubjectDN
	 *            String
	 */
	public void setCertSubjectDN(String certSubjectDN) {
		this.certSubjectDN = certSubjectDN;
	}

	/**
	 * @return String 获取证书声明MD5哈希值
	 */
	public String getCertSubjectHashMD5() {
		return certSubjectHashMD5;
	}

	/**
	 * @param certSubjectHashMD5
	 *            String 设置证书声明MD5哈希值
	 */
	public void setCertSubjectHashMD5(String certSubjectHashMD5) {
		this.certSubjectHashMD5 = certSubjectHashMD5;
	}

}
