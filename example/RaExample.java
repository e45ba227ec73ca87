// The library in use, against the stand-ins (README, "Example"): enrols a certificate for the user
// 00A00001, picks it up, saves the CA certificate and the CRL where cvm.xml names them, logs in with a
// signature by the user's key and through the gateway, then revokes the certificate and downloads the CRL.
import com.obrenor.picc.ca.verify.VerifyHelper;
import com.obrenor.raapi.RaCertManager;
import com.obrenor.raapi.implement.RaCertManagerImpl;
import com.obrenor.raapi.info.UserInfo;
import com.obrenor.raapi.result.DownloadCRLResult;
import com.obrenor.raapi.result.OperationResult;
import com.obrenor.raapi.result.PickupResult;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

public class RaExample {
	public static void main(String[] args) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		// This one signer signs both the PKCS#10 request and the later PKCS#7 login. The
		// certificate is issued for this key pair, so the login signature can be checked against
		// the certificate picked up.
		ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate());

		RaCertManager ra = new RaCertManagerImpl();
		// Services are tried in the order they were added. Each request opens its own connection.
		ra.addRaService("127.0.0.1", 5501);
		// The account hash becomes "operator" followed by the 32 hex characters of MD5("secret"),
		// 40 characters in all.
		ra.setAccountHash("operator", "secret");
		ra.setTimeOut(10);

		UserInfo user = new UserInfo();
		user.setUserName("00A00001");
		user.setUserOrganization("Example Insurance Co");
		user.setUserPassword("user-password");
		// The request is the Base64 of the DER PKCS#10, signed by the key it certifies.
		user.setCertReqBuf(Base64.getEncoder().encodeToString(new JcaPKCS10CertificationRequestBuilder(
				new X500Principal("CN=00A00001"), keys.getPublic()).build(signer).getEncoded()));
		OperationResult enrolled = ra.enrollCert(user);
		System.out.println("enrol: " + enrolled.getMessage());

		PickupResult picked = ra.pickupCert("user-password");
		System.out.println("pick up: " + picked.getMessage() + " " + picked.getCertSerialNumber() + " "
				+ picked.getCertSubjectDN() + ", valid until " + picked.getCertNotAfter());
		// CVM resolves the cert and crl paths of cvm.xml against the working directory, which is
		// where these files are written.
		Files.write(Paths.get("ca.cer"), Base64.getDecoder().decode(ra.downloadCA().getCaCert()));
		Files.write(Paths.get("ca.crl"), Base64.getDecoder().decode(ra.downloadCRL().getCrl()));

		// Certificate login: a PKCS#7 signature of the login string by the user's key.
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
				new ByteArrayInputStream(Base64.getDecoder().decode(picked.getCertSignBuf())));
		CMSSignedDataGenerator p7 = new CMSSignedDataGenerator();
		p7.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(signer, cert));
		p7.addCertificates(new JcaCertStore(Arrays.asList(cert)));
		// The millisecond time stamp makes each login string different.
		String toSign = "login 00A00001 " + System.currentTimeMillis();
		String signature = Base64.getEncoder().encodeToString(
				p7.generate(new CMSProcessableByteArray(toSign.getBytes("UTF-8"))).getEncoded());
		System.out.println("certificate login: " + Arrays.toString(VerifyHelper.loginVerify("04", toSign, signature)));

		// Gateway login: the gateway signs its login string, stamped with the time, with the key that it shares
		// with VerifyHelper (-Dgateway.sign.key).
		String gatewayToSign = "CN=00A00001,O=Example Insurance Co,CIP=127.0.0.1,GIP=127.0.0.1,SID=1,Time="
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// The digest is SHA-1 over the login string followed by the key, in the platform charset.
		// An unset property is appended as the text "null".
		String gatewaySignature = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
				.digest((gatewayToSign + System.getProperty("gateway.sign.key")).getBytes()));
		System.out.println("gateway login: " + Arrays.toString(VerifyHelper.loginVerify("", gatewayToSign, gatewaySignature)));

		// The serial number is the one returned by the pickup.
		System.out.println("revoke: " + ra.revokeCert(picked.getCertSerialNumber(), "1", "user-password").getMessage());
		DownloadCRLResult crl = ra.downloadCRL();
		// This replaces the CRL file saved before the revocation.
		Files.write(Paths.get("ca.crl"), Base64.getDecoder().decode(crl.getCrl()));
		System.out.println("CRL: " + crl.getMessage());
	}
}
