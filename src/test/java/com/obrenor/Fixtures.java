/*
 * Keys from keys() go through csr() into a request that the services certify. The certificate that
 * comes back is read with cert(), and sign() then needs it together with the same pair's private
 * key, so that a verifier can match the signer to the certificate. ra() and standIns() use the
 * same operator account, so the client's hash agrees with the one the service checks.
 */
package com.obrenor;

import com.obrenor.raapi.implement.RaCertManagerImpl;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import stubs.IcaService;
import stubs.StandIns;

/**
 * What the tests share: the stand-ins (operator "operator", password "secret"), an RA client, keys,
 * PKCS#10 requests and PKCS#7 signatures.
 */
public class Fixtures {
	/** "operator" and the MD5 of "secret". */
	public static final String ACCOUNT_HASH = "operator5ebe2294ecd0e0f08eab7690d2a6ee69";

	public static IcaService standIns() throws Exception {
		return StandIns.start("operator", "secret");
	}

	public static RaCertManagerImpl ra() {
		RaCertManagerImpl ra = new RaCertManagerImpl();
		ra.addRaService("127.0.0.1", 1);
		ra.addRaService("ica://127.0.0.1:5501/");
		ra.setAccountHash("operator", "secret");
		ra.setTimeOut(10);
		return ra;
	}

	/**
	 * Gives 32 lowercase hex digits, with leading zeros kept, of the platform-default bytes of s.
	 * IcaService compares it, ignoring case, with the MD5 of the GBK bytes of the password; the
	 * two agree for ASCII passwords.
	 */
	public static String md5(String s) throws Exception {
		return IcaService.md5Hex(s.getBytes());
	}

	public static KeyPair keys() throws Exception {
		return IcaService.newKeyPair();
	}

	public static String csr(KeyPair keys, String cn) throws Exception {
		// Builds a DER PKCS#10 request for subject CN=cn and signs it with the pair's own private
		// key, so the request's signature check passes. The result is Base64 on a single line.
		return Base64.getEncoder().encodeToString(new JcaPKCS10CertificationRequestBuilder(new X500Principal("CN=" + cn),
				keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded());
	}

	public static X509Certificate cert(String base64) throws Exception {
		// Reverses the Base64 DER that the services send, such as the certSignBuf of a pickup.
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
	}

	/** Base64 PKCS#7 signature of toSign (UTF-8), the content attached or detached. */
	public static String sign(String toSign, X509Certificate cert, PrivateKey key, boolean attached) throws Exception {
		// Only the signer's certificate is embedded, so a verifier can find it inside the
		// signature. With attached false, the CMS holds no content, and toSign must be passed to
		// the verifier separately.
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(key), cert));
		generator.addCertificates(new JcaCertStore(Arrays.asList(cert)));
		return Base64.getEncoder().encodeToString(
				generator.generate(new CMSProcessableByteArray(toSign.getBytes("UTF-8")), attached).getEncoded());
	}
}
