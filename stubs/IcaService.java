/*
 * Stand-in for the ICA/RA service, which cannot be had here (README, "Stand-ins"). It speaks the
 * ServiceFrame packets on 127.0.0.1 and answers each SERVICE for real, with its state in memory: its
 * own CA made at start, PKCS#10 requests checked, certificates approved and issued at once, revocation,
 * CRLs, queries filtered and paged. Values are read and written in GBK, the service's own encoding.
 */
package stubs;

import com.obrenor.serviceframe.DataPacket;
import com.obrenor.serviceframe.NVRepository;
import com.obrenor.serviceframe.NameValuePair;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

public class IcaService {
	static final String CHARSET = "GBK";
	private static final long DAY = 24L * 3600 * 1000;
	private static final SecureRandom RANDOM = new SecureRandom();

	/** One issued certificate and the request it answers. */
	public static class Issued {
		public String requestID, userName, userOrganization, userPassword;
		public X509Certificate cert;
		Date reqDate = new Date();
		Date revoked;
	}

	private final ServerSocket server;
	private final String accountHash;
	public final KeyPair caKeys = newKeyPair();
	public final X509Certificate caCert;
	private final Map<String, Issued> requests = new HashMap<String, Issued>();
	private final Map<BigInteger, Issued> certs = new LinkedHashMap<BigInteger, Issued>();

	public IcaService(int port, String account, String password) throws Exception {
		accountHash = account + md5Hex(password.getBytes());
		X500Name ca = new X500Name("C=CN,O=Security,CN=Security Stand-in CA");
		caCert = certificate(ca, caKeys.getPrivate(), ca, caKeys.getPublic(), new Date(),
				new Date(System.currentTimeMillis() + 3650 * DAY));
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket socket = server.accept();
						new Thread(new Runnable() {
							public void run() {
								serve(socket);
							}
						}).start();
					}
				} catch (IOException e) {
					// the server socket was closed
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	/** Answers the requests of one connection until the client closes it. */
	private void serve(Socket socket) {
		try {
			while (true) {
				DataPacket request = DataPacket.getInstance(socket.getInputStream(), false);
				answer(request).serialize(socket.getOutputStream());
			}
		} catch (Exception e) {
			// the client closed the connection
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	synchronized DataPacket answer(DataPacket request) throws Exception {
		Properties in = new Properties();
		NVRepository pairs = request.getNVRepository();
		for (int i = 0; i < pairs.size(); i++) {
			in.setProperty(pairs.elementAt(i).getName(), new String(pairs.elementAt(i).getValue(), CHARSET));
		}
		List<String[]> out = new ArrayList<String[]>();
		long status = accountHash.equals(in.getProperty("ACCOUNT_HASH")) ? handle(in, out) : 0x1002;
		DataPacket reply = new DataPacket(request.getVersion());
		reply.setStatus(status);
		for (int i = 0; status == 0 && i < out.size(); i++) {
			reply.getNVRepository().add(new NameValuePair(out.get(i)[0], out.get(i)[1].getBytes(CHARSET)));
		}
		return reply;
	}

	private long handle(Properties in, List<String[]> out) throws Exception {
		String service = String.valueOf(in.getProperty("SERVICE"));
		if (service.equals("enrollCert") || service.equals("renewCert")) {
			if (!has(in, "userName", "userOrganization", "userPassword", "certReqBuf")) {
				return 0x1003;
			}
			if (service.equals("renewCert")) {
				Issued old = certs.get(serial(in.getProperty("certSerialNumber")));
				if (old == null) {
					return in.getProperty("certSerialNumber") == null ? 0x1003 : 0x1004;
				}
				if (old.revoked != null) {
					return 0x1006;
				}
			}
			PKCS10CertificationRequest csr;
			try {
				csr = new PKCS10CertificationRequest(Base64.getMimeDecoder().decode(in.getProperty("certReqBuf")));
				if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo()))) {
					return 0x1003;
				}
			} catch (Exception e) {
				return 0x1003;
			}
			Date now = new Date();
			Issued issued = issue(in.getProperty("userName"), in.getProperty("userOrganization"),
					new JcaPKCS10CertificationRequest(csr).getPublicKey(), now, new Date(now.getTime() + 365 * DAY),
					in.getProperty("userPassword"));
			out.add(new String[] { "certRequestID", issued.requestID });
		} else if (service.equals("pickupCert")) {
			Issued issued = null;
			String id = in.getProperty("certRequestID");
			if (id != null) {
				issued = requests.get(id);
				if (issued == null) {
					return 0x1004;
				}
				if (!issued.userName.equals(in.getProperty("accountName"))
						|| !md5Hex(issued.userPassword.getBytes(CHARSET)).equalsIgnoreCase(in.getProperty("accountHash"))) {
					return 0x1005;
				}
			} else if (!has(in, "userPassword")) {
				return 0x1003;
			} else {
				for (Issued each : certs.values()) {
					if (each.userPassword.equals(in.getProperty("userPassword"))) {
						issued = each;
					}
				}
				if (issued == null) {
					return 0x1005;
				}
			}
			certFields(issued, out);
		} else if (service.equals("revokeCert")) {
			if (!has(in, "certSerialNumber", "revokeReason", "userPassword")) {
				return 0x1003;
			}
			Issued issued = certs.get(serial(in.getProperty("certSerialNumber")));
			if (issued == null) {
				return 0x1004;
			}
			if (!issued.userPassword.equals(in.getProperty("userPassword"))) {
				return 0x1005;
			}
			if (issued.revoked != null) {
				return 0x1006;
			}
			issued.revoked = new Date();
		} else if (service.equals("queryCerts")) {
			return query(in, out);
		} else if (service.equals("downloadCA")) {
			out.add(new String[] { "caCert", Base64.getEncoder().encodeToString(caCert.getEncoded()) });
		} else if (service.equals("downloadCRL")) {
			Date now = new Date();
			X509v2CRLBuilder crl = new JcaX509v2CRLBuilder(caCert, now);
			crl.setNextUpdate(new Date(now.getTime() + DAY));
			for (Issued each : certs.values()) {
				if (each.revoked != null) {
					crl.addCRLEntry(each.cert.getSerialNumber(), each.revoked, CRLReason.unspecified);
				}
			}
			out.add(new String[] { "crl", Base64.getEncoder().encodeToString(crl.build(signer(caKeys.getPrivate())).getEncoded()) });
		} else {
			return 0x1001;
		}
		return 0;
	}

	private long query(Properties in, List<String[]> out) throws Exception {
		long start = System.currentTimeMillis();
		String nextTag = in.getProperty("NEXT_RESULT_TAG");
		String totalTag = in.getProperty("TOTAL_TAG");
		if (nextTag == null || totalTag == null) {
			return 0x1003;
		}
		List<Issued> matches = new ArrayList<Issued>();
		String status = in.getProperty("certStatus");
		for (Issued each : certs.values()) {
			X509Certificate cert = each.cert;
			String notBefore = format(cert.getNotBefore());
			if (same(in, "certSerialNumber", cert.getSerialNumber().toString(16))
					&& same(in, "certIssuerHashMD5", md5Hex(cert.getIssuerX500Principal().getEncoded()))
					&& same(in, "userName", each.userName) && same(in, "userOrganization", each.userOrganization)
					&& notBefore.compareTo(in.getProperty("beginTime", "")) >= 0
					&& notBefore.compareTo(in.getProperty("endTime", "9999")) <= 0
					&& ("31".equals(status) ? each.revoked == null : !"22".equals(status) || each.revoked != null)) {
				matches.add(each);
			}
		}
		int pageSize = Integer.parseInt(in.getProperty("pageSize", "0"));
		int first = pageSize > 0 ? (Integer.parseInt(in.getProperty("pageNo", "1")) - 1) * pageSize : 0;
		int last = pageSize > 0 ? Math.min(first + pageSize, matches.size()) : matches.size();
		for (int i = first; i < last; i++) {
			out.add(new String[] { nextTag, String.valueOf(i + 1) });
			certFields(matches.get(i), out);
			out.add(new String[] { "SQL_RECORDS_COUNT", String.valueOf(last - first) });
			out.add(new String[] { "SQL_RECORDS_INDEX", String.valueOf(i + 1) });
			out.add(new String[] { "SQL_SCRIPT_RUNTIME", String.valueOf(System.currentTimeMillis() - start) });
			out.add(new String[] { totalTag, String.valueOf(matches.size()) });
		}
		return 0;
	}

	/** Issues a certificate for userName of userOrganization and keeps it, as an approved request. */
	public synchronized Issued issue(String userName, String userOrganization, PublicKey key, Date notBefore,
			Date notAfter, String userPassword) throws Exception {
		X500Name subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.O, userOrganization)
				.addRDN(BCStyle.CN, userName).build();
		Issued issued = new Issued();
		issued.requestID = String.valueOf(requests.size() + 1);
		issued.userName = userName;
		issued.userOrganization = userOrganization;
		issued.userPassword = userPassword;
		issued.cert = certificate(X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded()),
				caKeys.getPrivate(), subject, key, notBefore, notAfter);
		requests.put(issued.requestID, issued);
		certs.put(issued.cert.getSerialNumber(), issued);
		return issued;
	}

	private void certFields(Issued issued, List<String[]> out) throws Exception {
		X509Certificate cert = issued.cert;
		CMSSignedDataGenerator p7 = new CMSSignedDataGenerator();
		p7.addCertificates(new JcaCertStore(Arrays.asList(cert, caCert)));
		String[][] fields = { { "certSerialNumber", cert.getSerialNumber().toString(16).toUpperCase() },
				{ "certSubjectDN", cert.getSubjectX500Principal().getName() },
				{ "certIssuerDN", cert.getIssuerX500Principal().getName() },
				{ "certSubjectHashMD5", md5Hex(cert.getSubjectX500Principal().getEncoded()) },
				{ "certIssuerHashMD5", md5Hex(cert.getIssuerX500Principal().getEncoded()) },
				{ "certNotBefore", format(cert.getNotBefore()) }, { "certNotAfter", format(cert.getNotAfter()) },
				{ "certReqDate", format(issued.reqDate) }, { "certApproveDate", format(issued.reqDate) },
				{ "certSignDate", format(issued.reqDate) },
				{ "certSignBuf", Base64.getEncoder().encodeToString(cert.getEncoded()) },
				{ "certSignBufP7", Base64.getEncoder().encodeToString(p7.generate(new CMSAbsentContent()).getEncoded()) },
				{ "certStatus", issued.revoked == null ? "31" : "22" } };
		out.addAll(Arrays.asList(fields));
	}

	/** A certificate with a random serial, signed with SHA256withRSA. */
	public static X509Certificate certificate(X500Name issuer, PrivateKey signKey, X500Name subject, PublicKey key,
			Date notBefore, Date notAfter, Extension... extensions) throws Exception {
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, new BigInteger(64, RANDOM),
				notBefore, notAfter, subject, key);
		for (Extension extension : extensions) {
			builder.addExtension(extension);
		}
		return new JcaX509CertificateConverter().getCertificate(builder.build(signer(signKey)));
	}

	public static KeyPair newKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	private static ContentSigner signer(PrivateKey key) throws Exception {
		return new JcaContentSignerBuilder("SHA256withRSA").build(key);
	}

	private static boolean has(Properties in, String... names) {
		for (String name : names) {
			if (in.getProperty(name) == null) {
				return false;
			}
		}
		return true;
	}

	private static boolean same(Properties in, String name, String value) {
		return in.getProperty(name) == null || in.getProperty(name).equalsIgnoreCase(value);
	}

	private static BigInteger serial(String hex) {
		try {
			return new BigInteger(hex, 16);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public static String md5Hex(byte[] data) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
	}
}
