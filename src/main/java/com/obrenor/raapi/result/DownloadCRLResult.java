/*
 * Operation result that also carries the CRL text from the reply.
 */
package com.obrenor.raapi.result;

/**
 * CRL下载结果类
 */
public class DownloadCRLResult extends OperationResult {
	/** 证书吊销列表（Base64 DER） **/
	private String crl;

	public String getCrl() {
		return crl;
	}

	public void setCrl(String crl) {
		this.crl = crl;
	}
}
