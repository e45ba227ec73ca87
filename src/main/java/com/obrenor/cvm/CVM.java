/*
 * Checks an X.509 certificate against the CA entries in cvm.xml in the working directory and
 * returns a status code. verifyCertificate parses the config and walks the ca elements in document
 * order. It loads each CA certificate and CRL through read and settles on the first CA whose
 * subject equals the certificate's issuer.
 */
package com.obrenor.cvm;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 证书验证（CVM）：按工作目录下cvm.xml的ca项（CA证书及其CRL）验证证书
 */
public class CVM {
	private static final String CONFIG_FILE_NAME = "cvm.xml";

	/**
	 * 验证证书
	 * @return 0：证书验证通过；1：过期但没有被吊销过；2：已吊销但还没有过期；
	 * 3：不是系统所支持的CA所颁发；4：非法CA所颁发证书；5：没有可供查询的CRL；6：过期而且被吊销
	 */
	public static int verifyCertificate(X509Certificate cert) {
		File config = new File(CONFIG_FILE_NAME).getAbsoluteFile();
		NodeList cas;
		try {
			// A missing or unparsable config gives 3, the same code as when no CA matches.
			cas = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config)
					.getElementsByTagName("ca");
		} catch (Exception e) {
			return 3;
		}
		for (int i = 0; i < cas.getLength(); i++) {
			Element ca = (Element) cas.item(i);
			X509Certificate caCert;
			try {
				// The cert and crl attributes resolve against the config's directory; an
				// unreadable CA file just skips that entry.
				caCert = (X509Certificate) read(new File(config.getParentFile(), ca.getAttribute("cert")), false);
			} catch (Exception e) {
				continue;
			}
			if (!caCert.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
				continue;
			}
			try {
				cert.verify(caCert.getPublicKey());
			} catch (Exception e) {
				// An issuer name that matches but whose key fails the signature gives 4 without
				// trying later entries.
				return 4;
			}
			X509CRL crl;
			try {
				crl = (X509CRL) read(new File(config.getParentFile(), ca.getAttribute("crl")), true);
				crl.verify(caCert.getPublicKey());
			} catch (Exception e) {
				return 5;
			}
			boolean expired = new Date().after(cert.getNotAfter());
			boolean revoked = crl.isRevoked(cert);
			if (expired && revoked) {
				return 6;
			}
			return expired ? 1 : revoked ? 2 : 0;
		}
		return 3;
	}

	/**
	 * 读取DER或PEM格式的证书或CRL
	 */
	private static Object read(File file, boolean isCrl) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			return isCrl ? factory.generateCRL(in) : factory.generateCertificate(in);
		} finally {
			in.close();
		}
	}
}
