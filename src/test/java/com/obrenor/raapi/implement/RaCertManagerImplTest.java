/*
 * Drives RaCertManagerImpl's enrol, pickup, renew, revoke, query and download calls through the
 * client that Fixtures.ra() builds. A certificate is first enrolled, which returns a request ID in
 * extMessage. It is then picked up with that ID, the user name and the MD5 of the password.
 * Renewal and revocation then refer to it by its uppercase hex serial. Failures come back as
 * return codes in the result, except when no service answers at all, which throws
 * RaServiceUnavailable.
 */
package com.obrenor.raapi.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obrenor.Fixtures;
import com.obrenor.raapi.exception.RaServiceUnavailable;
import com.obrenor.raapi.info.RenewInfo;
import com.obrenor.raapi.info.UserInfo;
import com.obrenor.raapi.result.OperationResult;
import com.obrenor.raapi.result.PickupResult;
import com.obrenor.raapi.result.QueryResult;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

public class RaCertManagerImplTest {
	/**
	 * JUnit builds a fresh instance for each test, so the account hash changed in
	 * errorsComeBackAsCodes does not reach other tests.
	 */
	private RaCertManagerImpl ra = Fixtures.ra();

	@BeforeClass
	public static void startStandIns() throws Exception {
		Fixtures.standIns();
	}

	/**
	 * Fills the object it is given and returns that same object, so a RenewInfo passed in comes
	 * back as one and the cast in renewGivesANewCertificate holds.
	 */
	private static UserInfo user(UserInfo user, String name, String password) throws Exception {
		user.setUserName(name);
		user.setUserOrganization("RA Test");
		user.setUserPassword(password);
		user.setCertReqBuf(Fixtures.csr(Fixtures.keys(), name));
		return user;
	}

	private PickupResult enrolAndPickUp(String name, String password) throws Exception {
		OperationResult enrolled = ra.enrollCert(user(new UserInfo(), name, password));
		// The result's message is the assertion text, so a failed enrolment reports its code and
		// meaning.
		assertEquals(enrolled.getMessage(), 0, enrolled.getReturnCode());
		return ra.pickupCert(enrolled.getExtMessage(), name, Fixtures.md5(password));
	}

	@Test
	public void enrolAndPickUpByRequestIdOrPassword() throws Exception {
		PickupResult picked = enrolAndPickUp("ra-enrol", "password");
		assertTrue(picked.getMessage(), picked.isSuccess());
		X509Certificate cert = Fixtures.cert(picked.getCertSignBuf());
		assertEquals(cert.getSerialNumber().toString(16).toUpperCase(), picked.getCertSerialNumber());
		assertEquals("CN=ra-enrol,O=RA Test", picked.getCertSubjectDN());
		assertEquals(cert.getIssuerX500Principal().getName(), picked.getCertIssuerDN());
		// The issuer hash is an MD5 written as 32 hex digits.
		assertEquals(32, picked.getCertIssuerHashMD5().length());
		assertNotNull(picked.getCertNotAfter());
		assertNotNull(picked.getCertSignBufP7());
		// In IcaService, a pickup by password alone returns the latest issued certificate that
		// holds that password. Just after the enrolment above, that is this certificate, although
		// other tests in this class use the same password.
		assertEquals(picked.getCertSerialNumber(), ra.pickupCert("password").getCertSerialNumber());
	}

	@Test
	public void renewGivesANewCertificate() throws Exception {
		PickupResult old = enrolAndPickUp("ra-renew", "password");
		// Uses the same name and password as the first certificate, but a fresh key. The old
		// serial selects the certificate being renewed.
		RenewInfo renew = (RenewInfo) user(new RenewInfo(), "ra-renew", "password");
		renew.setCertSerialNumber(old.getCertSerialNumber());
		OperationResult renewed = ra.renewCert(renew);
		assertEquals(0, renewed.getReturnCode());
		PickupResult picked = ra.pickupCert(renewed.getExtMessage(), "ra-renew", Fixtures.md5("password"));
		assertEquals(0, picked.getReturnCode());
		// A renewal issues a separate certificate, so the serial differs.
		assertNotEquals(old.getCertSerialNumber(), picked.getCertSerialNumber());
	}

	@Test
	public void revokeListsTheCertificateInTheCrlAndTwiceIsRefused() throws Exception {
		PickupResult picked = enrolAndPickUp("ra-revoke", "password");
		// A wrong password gives 0x1005, the first correct revoke gives 0, and repeating it gives
		// 0x1006.
		assertEquals(0x1005, ra.revokeCert(picked.getCertSerialNumber(), "1", "wrong").getReturnCode());
		assertEquals(0, ra.revokeCert(picked.getCertSerialNumber(), "1", "password").getReturnCode());
		assertEquals(0x1006, ra.revokeCert(picked.getCertSerialNumber(), "1", "password").getReturnCode());

		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		X509Certificate ca = (X509Certificate) factory.generateCertificate(
				new ByteArrayInputStream(Base64.getDecoder().decode(ra.downloadCA().getCaCert())));
		X509CRL crl = (X509CRL) factory.generateCRL(
				new ByteArrayInputStream(Base64.getDecoder().decode(ra.downloadCRL().getCrl())));
		// verify throws unless the CRL was signed with the downloaded CA's key.
		crl.verify(ca.getPublicKey());
		assertTrue(crl.isRevoked(Fixtures.cert(picked.getCertSignBuf())));
	}

	@Test
	public void queriesFilterAndPage() throws Exception {
		PickupResult first = enrolAndPickUp("ra-query", "password");
		// Three certificates share one name, and revoking the first leaves two valid.
		enrolAndPickUp("ra-query", "password");
		enrolAndPickUp("ra-query", "password");
		ra.revokeCert(first.getCertSerialNumber(), "1", "password");

		QueryResult bySerial = ra.queryCertBySerialNumber(first.getCertSerialNumber(), first.getCertIssuerHashMD5());
		assertEquals(1, bySerial.getTotal());
		// Status "22" marks a revoked certificate and "31" a valid one.
		assertEquals("22", ((Properties) bySerial.getRecords().iterator().next()).getProperty("certStatus"));
		// The issuer hash must match as well; "00" matches nothing, so the total is 0.
		assertEquals(0, ra.queryCertBySerialNumber(first.getCertSerialNumber(), "00").getTotal());

		UserInfo user = new UserInfo();
		user.setUserName("ra-query");
		// Page 2 of size 2 over three matches starts at index (2-1)*2=2 and ends at min(4,3)=3,
		// giving one record while the total stays 3. The time window covers every certificate, and
		// the empty status filters nothing.
		QueryResult page = ra.queryCerts(user, 2, 2, "2000-01-01 00:00:00", "2999-01-01 00:00:00", "");
		assertEquals(3, page.getTotal());
		assertEquals(1, page.getRecords().size());
		// Status 31 counts only the two certificates that are not revoked.
		assertEquals(2, ra.queryCerts(user, 1, 10, null, null, "31").getTotal());
		// A begin time after every notBefore leaves no matches.
		assertEquals(0, ra.queryCerts(user, 1, 10, "2999-01-01 00:00:00", null, null).getTotal());
	}

	@Test
	public void errorsComeBackAsCodes() throws Exception {
		// An unknown request ID gives 0x1004, a password with no certificate gives 0x1005, and a
		// request that is not PKCS#10 gives 0x1003.
		assertEquals(0x1004, ra.pickupCert("no-such-id", "x", "y").getReturnCode());
		assertEquals(0x1005, ra.pickupCert("no-user-has-this-password").getReturnCode());
		UserInfo badRequest = user(new UserInfo(), "ra-bad", "password");
		badRequest.setCertReqBuf(Base64.getEncoder().encodeToString("not a PKCS#10".getBytes()));
		assertEquals(0x1003, ra.enrollCert(badRequest).getReturnCode());
		// The one-argument form takes the whole hash. A hash that does not match makes even
		// downloadCA fail with 0x1002.
		ra.setAccountHash("operator" + "00000000000000000000000000000000");
		assertEquals(0x1002, ra.downloadCA().getReturnCode());
	}

	@Test
	public void noServiceUpIsRaServiceUnavailable() throws Exception {
		// Only port-1 entries are listed, so nothing answers and the call throws instead of
		// returning a code.
		RaCertManagerImpl none = new RaCertManagerImpl();
		none.addRaService("127.0.0.1", 1);
		none.addRaService("ica://127.0.0.1:1/");
		try {
			none.downloadCRL();
			fail();
		} catch (RaServiceUnavailable expected) {
		}
	}
}
