package com.obrenor.ica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obrenor.Fixtures;
import com.obrenor.raapi.RaConnection;
import com.obrenor.raapi.implement.RaConnectionImpl;
import com.obrenor.raapi.info.PipeInteger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

public class IcaConnectionTest {
	@BeforeClass
	public static void startStandIns() throws Exception {
		Fixtures.standIns();
	}

	/**
	 * The arguments alternate name and value. ACCOUNT_HASH is put in first, so a pair with that
	 * name replaces it; an odd number of arguments throws ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, String> fields(String... nameValues) {
		Map<String, String> in = new HashMap<String, String>();
		in.put("ACCOUNT_HASH", Fixtures.ACCOUNT_HASH);
		for (int i = 0; i < nameValues.length; i += 2) {
			in.put(nameValues[i], nameValues[i + 1]);
		}
		return in;
	}

	@Test
	public void managerConnectsToTheUrlThatAnswers() throws Exception {
		// Port 1 gives no answer and "bad url" cannot be parsed, yet getConnection still returns a
		// connection through the third URL, whose downloadCA reply carries caCert.
		IcaConnection conn = IcaManager.getConnection(new String[] { "ica://127.0.0.1:1/", "bad url",
				"ica://127.0.0.1:5501/" });
		Map out = new HashMap();
		assertEquals(0, conn.request(fields("SERVICE", "downloadCA"), out));
		assertTrue(out.containsKey("caCert"));
		conn.close();
		conn = IcaManager.getConnection("ica://127.0.0.1:5501/");
		assertEquals(0, conn.request(fields("SERVICE", "downloadCA"), new HashMap()));
		conn.close();
	}

	@Test
	public void managerFailsWhenNoUrlAnswers() throws Exception {
		// An empty list fails with IcaUnavailable, and so does a list of only dead or malformed
		// URLs.
		for (String[] urls : new String[][] { {}, { "ica://127.0.0.1:1/", "ica://127.0.0.1:notaport/" } }) {
			try {
				IcaManager.getConnection(urls);
				fail();
			} catch (IcaUnavailable expected) {
			}
		}
		try {
			// A single URL whose scheme is not ica is refused with an IOException.
			IcaManager.getConnection("http://127.0.0.1:5501/");
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void requestRoundTripsInTheUrlsEncoding() throws Exception {
		// Settings follow the slash as name=value pairs joined by &. IcaService decodes every
		// value as GBK, so the Chinese organization comes back intact only if the connection
		// encodes in the URL's characterEncoding.
		IcaConnection conn = IcaManager.getConnection("ica://127.0.0.1:5501/characterEncoding=GBK&timeout=5&version=2");
		Map out = new HashMap();
		assertEquals(0, conn.request(fields("SERVICE", "enrollCert", "userName", "ica-user", "userOrganization",
				"保险公司", "userPassword", "ica-pw", "certReqBuf", Fixtures.csr(Fixtures.keys(), "x")), out));
		Map picked = new HashMap();
		// With no certRequestID, IcaService picks up by userPassword alone and takes the last
		// issued certificate that holds that password.
		assertEquals(0, conn.request(fields("SERVICE", "pickupCert", "userPassword", "ica-pw"), picked));
		// The subject is built as O and then CN, and X500Principal.getName prints the RDNs in
		// reverse order, so CN comes first.
		assertEquals("CN=ica-user,O=保险公司", picked.get("certSubjectDN"));

		Map untouched = new HashMap();
		Map<String, String> wrongAccount = fields("SERVICE", "downloadCA");
		// On a hash mismatch, IcaService answers 0x1002 and adds no fields, so the out map stays
		// empty.
		wrongAccount.put("ACCOUNT_HASH", "operator00000000000000000000000000000000");
		assertEquals(0x1002, conn.request(wrongAccount, untouched));
		assertTrue(untouched.isEmpty());
		conn.close();
	}

	@Test
	public void queryGivesRecordsTotalAndSqlFields() throws Exception {
		IcaConnection conn = IcaManager.getConnection("ica://127.0.0.1:5501/");
		conn.request(fields("SERVICE", "enrollCert", "userName", "query-user", "userOrganization", "Q",
				"userPassword", "q", "certReqBuf", Fixtures.csr(Fixtures.keys(), "q")), new HashMap());
		List records = new ArrayList();
		PipeInteger total = new PipeInteger();
		Map sqlOut = new HashMap();
		// NEXT_RESULT_TAG and TOTAL_TAG name reply fields. Before each record's fields, IcaService
		// sends NO with the record's index, and after them it sends the SQL_* counters and ALL
		// with the total. The connection turns these into Properties records, the PipeInteger
		// total and sqlOut.
		assertEquals(0, conn.request(fields("SERVICE", "queryCerts", "NEXT_RESULT_TAG", "NO", "TOTAL_TAG", "ALL",
				"userName", "query-user"), records, total, sqlOut));
		assertEquals(1, records.size());
		assertEquals(1, total.getValue());
		assertEquals("CN=query-user,O=Q", ((Properties) records.get(0)).getProperty("certSubjectDN"));
		assertEquals("1", sqlOut.get("SQL_RECORDS_COUNT"));

		// IcaService never sends 2 or 3. These codes therefore come from the connection itself: 2
		// when NEXT_RESULT_TAG is missing and 3 when TOTAL_TAG is missing.
		assertEquals(2, conn.request(fields("TOTAL_TAG", "ALL"), records, total, sqlOut));
		assertEquals(3, conn.request(fields("NEXT_RESULT_TAG", "NO"), records, total, sqlOut));
		conn.close();
	}

	@Test(timeout = 10000)
	public void urlTimeoutEndsARequestThatGetsNoReply() throws Exception {
		// Port 0 takes any free port. The socket is never accepted from, so connections can queue
		// in its backlog but no reply ever comes, and only the URL's timeout=1 can end each
		// request within the test's 10-second limit.
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		String url = "ica://127.0.0.1:" + silent.getLocalPort() + "/timeout=1";
		try {
			try {
				IcaManager.getConnection(url).request(fields("SERVICE", "downloadCA"), new HashMap());
				fail();
			} catch (SocketTimeoutException expected) {
			}
			try {
				// A RaConnectionImpl built from the same URL must honour its timeout as well.
				new RaConnectionImpl(url).request(new Properties(), new Properties());
				fail();
			} catch (SocketTimeoutException expected) {
			}
		} finally {
			silent.close();
		}
	}

	@Test
	public void raConnectionRequestsThroughEachConstructor() throws Exception {
		// The no-argument constructor, the URL constructor and the host-port-timeout constructor
		// are each expected to reach the service on port 5501.
		RaConnection[] conns = { new RaConnectionImpl(), new RaConnectionImpl("ica://127.0.0.1:5501/timeout=5"),
				new RaConnectionImpl("127.0.0.1", 5501, 5) };
		for (RaConnection conn : conns) {
			Properties in = new Properties();
			in.putAll(fields("SERVICE", "downloadCRL"));
			Properties out = new Properties();
			assertEquals(0, conn.request(in, out));
			assertTrue(out.containsKey("crl"));
			// putAll adds to the same Properties, so SERVICE is replaced by queryCerts. pageSize 1
			// keeps each page to one record, while the total counts every matching certificate the
			// shared service holds, including those other tests add.
			in.putAll(fields("SERVICE", "queryCerts", "NEXT_RESULT_TAG", "NO", "TOTAL_TAG", "ALL", "pageSize", "1"));
			List records = new ArrayList();
			PipeInteger total = new PipeInteger();
			assertEquals(0, conn.request(in, records, total, new Properties()));
			assertEquals(1, records.size());
			assertTrue(total.getValue() >= 1);
			conn.close();
		}
		try {
			new RaConnectionImpl("127.0.0.1:5501");
			fail();
		} catch (IOException expected) {
		}
	}
}
