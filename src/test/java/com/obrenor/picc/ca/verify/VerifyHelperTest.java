/*
 * Tests VerifyHelper's gateway and certificate logins, and CVM's certificate codes, against the
 * services that Fixtures starts. Setup enrols a certificate for CN 00A00001, whose LDAP entry
 * holds the ACCOUNTS values. It also writes the CA certificate and CRL into the working folder as
 * ca.cer and ca.crl; cvmCodes shows the verifier reads the CRL from there, and each revocation
 * rewrites that file. A gateway login is a DN-like text with client and gateway IPs and a time,
 * signed with SHA-1 over the text plus the gateway.sign.key property. A certificate login is a CMS
 * signature made with the enrolled key. Failures are told apart by a code or text inside the
 * VerifyException message.
 */
package com.obrenor.picc.ca.verify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obrenor.Fixtures;
import com.obrenor.cvm.CVM;
import com.obrenor.picc.ca.Exception.VerifyException;
import com.obrenor.raapi.implement.RaCertManagerImpl;
import com.obrenor.raapi.info.UserInfo;
import com.obrenor.raapi.result.PickupResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.IcaService;

public class VerifyHelperTest {
	private static final String GATEWAY_KEY = "test-gateway-key";
	/**
	 * These are the values LDAP holds for CN 00A00001, in the order they are returned. An
	 * application code of "04" or "05" keeps only the value that begins with it.
	 */
	private static final String[] ACCOUNTS = { "04:catest1:MjM0MzI1MzUzNA==", "05:user05:cGFzc3dvcmQ1" };
	private static IcaService ica;
	private static RaCertManagerImpl ra;
	private static KeyPair keys;
	private static X509Certificate cert;

	@BeforeClass
	public static void enrolTheUserAndSaveTheCa() throws Exception {
		ica = Fixtures.standIns();
		ra = Fixtures.ra();
		keys = Fixtures.keys();
		// The key must be set before any gateway signature is checked; removeTheCa clears it
		// again.
		System.setProperty("gateway.sign.key", GATEWAY_KEY);
		cert = enrol("00A00001", keys, "login-pw");
		// ca.cer and ca.crl are written relative to the working folder, and removeTheCa deletes
		// them.
		Files.write(Paths.get("ca.cer"), Base64.getDecoder().decode(ra.downloadCA().getCaCert()));
		saveCrl();
	}

	@AfterClass
	public static void removeTheCa() {
		System.clearProperty("gateway.sign.key");
		new File("ca.cer").delete();
		new File("ca.crl").delete();
	}

	private static X509Certificate enrol(String cn, KeyPair keys, String password) throws Exception {
		UserInfo user = new UserInfo();
		user.setUserName(cn);
		user.setUserOrganization("Example Insurance Co");
		user.setUserPassword(password);
		user.setCertReqBuf(Fixtures.csr(keys, cn));
		// enrollCert's extMessage carries the request ID. The pickup proves ownership with the CN
		// as account name and the MD5 of the password.
		PickupResult picked = ra.pickupCert(ra.enrollCert(user).getExtMessage(), cn, Fixtures.md5(password));
		return Fixtures.cert(picked.getCertSignBuf());
	}

	private static void saveCrl() throws Exception {
		Files.write(Paths.get("ca.crl"), Base64.getDecoder().decode(ra.downloadCRL().getCrl()));
	}

	private static void revoke(X509Certificate revoked, String password) throws Exception {
		// The serial is sent as uppercase hex, the same form a pickup reports. saveCrl must
		// follow, or the verifier keeps reading a CRL written before the revocation.
		ra.revokeCert(revoked.getSerialNumber().toString(16).toUpperCase(), "1", password);
		saveCrl();
	}

	private static String gateway(String cip, String gip) {
		// Time is the current moment in the form yyyy-MM-dd HH:mm:ss. SID and the DN parts are
		// fixed, and only cip and gip vary between tests.
		return "CN=00A00001,O=Example Insurance Co,CIP=" + cip + ",GIP=" + gip + ",SID=0&1,Time="
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String gatewaySignature(String toSign) throws Exception {
		// Gives the Base64 of SHA-1 over the text followed by GATEWAY_KEY, both in the platform
		// default encoding.
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
				.digest((toSign + GATEWAY_KEY).getBytes()));
	}

	private static void assertFails(String expected, String toSign, String signature) {
		try {
			// An empty application code means no filter. The message must contain the expected
			// code or text, and it is printed when it does not.
			VerifyHelper.loginVerify("", toSign, signature);
			fail();
		} catch (VerifyException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(expected));
		}
	}

	@Test
	public void gatewayLoginGivesTheAccountsOfTheCn() throws Exception {
		String toSign = gateway("127.0.0.1", "127.0.0.1");
		assertArrayEquals(ACCOUNTS, VerifyHelper.loginVerify("", toSign, gatewaySignature(toSign)));
		assertArrayEquals(new String[] { ACCOUNTS[0] }, VerifyHelper.loginVerify("04", toSign, gatewaySignature(toSign)));
	}

	@Test
	public void gatewayLoginFailures() throws Exception {
		String otherCip = gateway("192.0.2.1", "127.0.0.1");
		assertFails("loginVerify4-2", otherCip, gatewaySignature(otherCip));
		String noGateway = gateway("127.0.0.1", "127.0.0.2");
		assertFails("loginVerify4-1", noGateway, gatewaySignature(noGateway));
		// The signature here covers other text, so the text's own signature check fails.
		assertFails("loginVerify3", gateway("127.0.0.1", "127.0.0.1"), gatewaySignature("CN=other"));
		// Only the Time differs from a fresh gateway text, and the signature is computed over the
		// changed text, so it is the time check that rejects it.
		String old = gateway("127.0.0.1", "127.0.0.1").replaceAll("Time=.*", "Time=2026-12-01 10:00:00");
		assertFails("loginVerify3", old, gatewaySignature(old));
		// Empty text fails at the first check.
		assertFails("loginVerify1", "", "x");
	}

	@Test
	public void certificateLoginGivesTheAccountsOfTheCn() throws Exception {
		String toSign = "login 00A00001";
		// A detached signature needs toSign passed alongside it, while an attached one carries the
		// text itself. null behaves as no filter and "05" as a filter.
		assertArrayEquals(ACCOUNTS, VerifyHelper.loginVerify(null, toSign, Fixtures.sign(toSign, cert, keys.getPrivate(), false)));
		assertArrayEquals(new String[] { ACCOUNTS[1] },
				VerifyHelper.loginVerify("05", toSign, Fixtures.sign(toSign, cert, keys.getPrivate(), true)));
	}

	@Test
	public void certificateLoginFailures() throws Exception {
		KeyPair revokedKeys = Fixtures.keys();
		// A second certificate for the same CN is enrolled, revoked and listed in the rewritten
		// ca.crl, while the class's first certificate stays valid.
		X509Certificate revoked = enrol("00A00001", revokedKeys, "revoked-pw");
		revoke(revoked, "revoked-pw");
		assertFails("已吊销但还没有过期", "login", Fixtures.sign("login", revoked, revokedKeys.getPrivate(), false));

		X500Name other = new X500Name("CN=Other CA");
		KeyPair otherKeys = Fixtures.keys();
		// The issuer name and key are made here and are unknown to the verifier, although the
		// subject CN is the right one and the certificate is valid for one minute.
		X509Certificate unknown = IcaService.certificate(other, otherKeys.getPrivate(),
				new X500Name("CN=00A00001"), otherKeys.getPublic(), new Date(), new Date(System.currentTimeMillis() + 60000));
		assertFails("不是系统所支持的CA所颁发", "login", Fixtures.sign("login", unknown, otherKeys.getPrivate(), false));

		KeyPair strangerKeys = Fixtures.keys();
		// This certificate is issued by the right CA, but CN 00A00099 has no LDAP entry.
		X509Certificate stranger = enrol("00A00099", strangerKeys, "stranger-pw");
		assertFails("LDAP中没有用户", "login", Fixtures.sign("login", stranger, strangerKeys.getPrivate(), false));

		// A valid detached signature over other text fails loginVerify9, and so does text that is
		// not a signature at all.
		assertFails("loginVerify9", "login as someone else", Fixtures.sign("login", cert, keys.getPrivate(), false));
		assertFails("loginVerify9", "login", "not a signature");
	}

	@Test
	public void instanceLoginGivesTheCnOrTheAccountsOfCvmPath() throws Exception {
		String toSign = gateway("127.0.0.1", "127.0.0.1");
		// The instance form also takes a folder name and a flag. With "no", it gives just the
		// certificate's CN and does not need the folder to exist. With "yes", it gives the LDAP
		// accounts, and a certificate login whose folder has no cvm.xml fails with that file named
		// in the message.
		VerifyHelper helper = new VerifyHelper();
		assertArrayEquals(new String[] { "00A00001" },
				helper.loginVerify("", toSign, gatewaySignature(toSign), new StringBuffer("no-such-folder"), "no"));
		assertArrayEquals(ACCOUNTS, helper.loginVerify("", toSign, gatewaySignature(toSign), new StringBuffer("."), "yes"));
		String signature = Fixtures.sign("login", cert, keys.getPrivate(), false);
		assertArrayEquals(ACCOUNTS, helper.loginVerify("", "login", signature, new StringBuffer("."), "yes"));
		try {
			helper.loginVerify("", "login", signature, new StringBuffer("no-such-folder"), "yes");
			fail();
		} catch (VerifyException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("cvm.xml"));
		}
	}

	@Test
	public void certCnIsTakenOnlyFromADnStartingWithCn() {
		VerifyHelper helper = new VerifyHelper();
		// The CN counts only when it is the leading RDN, so O=Example,CN=00A00001 gives an empty
		// string.
		assertEquals("00A00001", helper.getCertCN("CN=00A00001,O=Example"));
		assertEquals("", helper.getCertCN("O=Example,CN=00A00001"));
	}

	@Test
	public void mainTriesItsSampleLoginWithoutFailing() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a UTF-8 buffer and put back in the finally block, so a failure
		// in main cannot leave later tests printing into the buffer.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			VerifyHelper.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString("UTF-8").contains("通过网关方式进行系统登录!"));
	}

	@Test
	public void cvmCodes() throws Exception {
		// 0 means the certificate is valid. Each certificate below triggers one code by carrying a
		// single flaw.
		assertEquals(0, CVM.verifyCertificate(cert));

		Date past = new Date(System.currentTimeMillis() - 7L * 24 * 3600 * 1000);
		Date yesterday = new Date(System.currentTimeMillis() - 24L * 3600 * 1000);
		// issue records the certificate in IcaService, so revokeCert can find it even though it
		// was never enrolled. Its notAfter of yesterday makes it expired.
		X509Certificate expired = ica.issue("cvm-expired", "O", keys.getPublic(), past, yesterday, "expired-pw").cert;
		assertEquals(1, CVM.verifyCertificate(expired));
		X509Certificate expiredRevoked = ica.issue("cvm-both", "O", keys.getPublic(), past, yesterday, "both-pw").cert;
		X509Certificate revoked = enrol("cvm-revoked", keys, "cvm-revoked-pw");
		revoke(expiredRevoked, "both-pw");
		revoke(revoked, "cvm-revoked-pw");
		// A certificate that is both expired and revoked gives 6, not 1 or 2.
		assertEquals(6, CVM.verifyCertificate(expiredRevoked));
		assertEquals(2, CVM.verifyCertificate(revoked));

		X500Name caName = X500Name.getInstance(ica.caCert.getSubjectX500Principal().getEncoded());
		KeyPair otherKeys = Fixtures.keys();
		// An unknown issuer name gives 3, while the CA's own name with a foreign signing key gives
		// 4, so the name and the signature are checked separately.
		assertEquals(3, CVM.verifyCertificate(IcaService.certificate(new X500Name("CN=Other CA"), otherKeys.getPrivate(),
				new X500Name("CN=x"), keys.getPublic(), past, new Date(System.currentTimeMillis() + 60000))));
		assertEquals(4, CVM.verifyCertificate(IcaService.certificate(caName, otherKeys.getPrivate(),
				new X500Name("CN=x"), keys.getPublic(), past, new Date(System.currentTimeMillis() + 60000))));

		// An unreadable ca.crl gives 5 even for a valid certificate. The finally block writes the
		// real CRL back for the other tests.
		Files.write(Paths.get("ca.crl"), "not a CRL".getBytes());
		try {
			assertEquals(5, CVM.verifyCertificate(cert));
		} finally {
			saveCrl();
		}
	}
}
