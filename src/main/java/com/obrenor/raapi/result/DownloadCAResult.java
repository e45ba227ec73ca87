/*
 * Operation result that also carries the CA certificate text from the reply, or null if absent.
 */
package com.obrenor.raapi.result;

/**
 * CA证书下载结果类
 */
public class DownloadCAResult extends OperationResult {
	/** CA证书（Base64 DER） **/
	private String caCert;

	public String getCaCert() {
		return caCert;
	}

	public void setCaCert(String caCert) {
		this.caCert = caCert;
	}
}
