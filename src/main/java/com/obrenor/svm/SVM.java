/*
 * Verifies a Base64 PKCS#7 SignedData against an expected login string and returns the signer's
 * certificate. If the signature is detached, verifySignature attaches the string as content. If
 * content is embedded, it compares that content byte for byte. It then checks each signer through
 * verify with that signer's certificate from the same message. Unreadable input surfaces as
 * CryptoException and mismatches as SignatureVerifyException.
 */
package com.obrenor.svm;

import com.obrenor.cryptorole.CryptoException;
import com.obrenor.cryptorole.SignatureVerifyException;

import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;

/**
 * 签名验证（SVM）：验证PKCS#7签名
 */
public class SVM {
	/**
	 * 验证PKCS#7 SignedData签名（不带原文，或原文即toSign的UTF-8字节）
	 * @param toSign 原文
	 * @param signed Base64编码的PKCS#7 SignedData
	 * @return 签名者证书
	 * @exception SignatureVerifyException 签名不能通过验证
	 * @exception CryptoException 签名数据无法读取
	 */
	public static X509Certificate verifySignature(String toSign, String signed)
			throws SignatureVerifyException, CryptoException {
		byte[] content = toSign.getBytes(StandardCharsets.UTF_8);
		X509Certificate signerCert = null;
		try {
			// The MIME decoder ignores line breaks and other characters outside the Base64
			// alphabet, so wrapped Base64 is accepted.
			byte[] der = Base64.getMimeDecoder().decode(signed);
			CMSSignedData signedData = new CMSSignedData(der);
			if (signedData.getSignedContent() == null) {
				// For a detached signature, the data is rebuilt with the login string's UTF-8
				// bytes as content, so the signer digests are checked against it.
				signedData = new CMSSignedData(new CMSProcessableByteArray(content), der);
			} else if (!Arrays.equals((byte[]) signedData.getSignedContent().getContent(), content)) {
				throw new SignatureVerifyException("签名原文与登录字符串不一致");
			}
			Iterator signers = signedData.getSignerInfos().getSigners().iterator();
			while (signers.hasNext()) {
				SignerInformation signer = (SignerInformation) signers.next();
				Collection certs = signedData.getCertificates().getMatches(signer.getSID());
				// A signer whose certificate is not embedded fails as unreadable data, not as a
				// bad signature.
				if (certs.isEmpty()) {
					throw new CryptoException("签名数据中没有签名者证书");
				}
				X509Certificate cert = new JcaX509CertificateConverter()
						.getCertificate((X509CertificateHolder) certs.iterator().next());
				if (!verify(signer, cert)) {
					throw new SignatureVerifyException("签名验证失败");
				}
				// Every signer must pass; when there are several, the last one's certificate is
				// returned.
				signerCert = cert;
			}
		} catch (CMSException e) {
			throw new CryptoException("无法读取签名数据：" + e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new CryptoException("无法读取签名数据：" + e.getMessage());
		} catch (CertificateException e) {
			throw new CryptoException("无法读取签名者证书：" + e.getMessage());
		}
		// Signed data with zero signers ends up here.
		if (signerCert == null) {
			throw new SignatureVerifyException("签名数据中没有签名者");
		}
		return signerCert;
	}

	private static boolean verify(SignerInformation signer, X509Certificate cert)
			throws SignatureVerifyException, CryptoException {
		try {
			return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert));
		} catch (OperatorCreationException e) {
			throw new CryptoException("无法验证签名：" + e.getMessage());
		} catch (CMSException e) {
			// A CMSException during the check is reported as a failed signature rather than as
			// unreadable data.
			throw new SignatureVerifyException("签名验证失败：" + e.getMessage());
		}
	}
}
