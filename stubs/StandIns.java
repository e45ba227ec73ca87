/*
 * Starts the stand-ins for the servers that cannot be had here, all on 127.0.0.1 (README, "Stand-ins"):
 * - the ICA/RA service (IcaService) on port 5501;
 * - the LDAP directory of application accounts on port 389: UnboundID's InMemoryDirectoryServer, schema
 *   off, seeded from stubs/ldap.ldif, with the admin bind that LdapUtil and cvm.xml use;
 * - the VPN gateway on port 4430: an HTTPS server that answers each request with the caller's address.
 *   Its key is made at start; its certificate is written to target/gateway-trust.jks, for the client's
 *   javax.net.ssl.trustStore.
 * Run: java -cp ... stubs.StandIns ACCOUNT PASSWORD (the ICA/RA operator's account and password).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

public class StandIns {
	public static final String TRUST_STORE = "target/gateway-trust.jks";
	private static IcaService ica;

	/** Starts the three stand-ins once in this JVM, and points its clients' trust store at the gateway's. */
	public static synchronized IcaService start(String account, String password) throws Exception {
		if (ica == null) {
			startLdap();
			startGateway();
			System.setProperty("javax.net.ssl.trustStore", TRUST_STORE);
			ica = new IcaService(5501, account, password);
		}
		return ica;
	}

	private static void startLdap() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("c=cn");
		config.setSchema(null);
		config.addAdditionalBindCredentials("cn=admin,o=unit,o=example,c=cn", "YOUR_PASSWORD");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
				InetAddress.getByName("127.0.0.1"), 389, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, "stubs/ldap.ldif");
		server.startListening();
	}

	private static void startGateway() throws Exception {
		KeyPair keys = IcaService.newKeyPair();
		X500Name name = new X500Name("CN=127.0.0.1,O=VPN gateway stand-in");
		GeneralNames address = new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1"));
		X509Certificate cert = IcaService.certificate(name, keys.getPrivate(), name, keys.getPublic(), new Date(),
				new Date(System.currentTimeMillis() + 3650L * 24 * 3600 * 1000),
				new Extension(Extension.subjectAlternativeName, false, new DEROctetString(address)));
		char[] password = "changeit".toCharArray();
		KeyStore store = KeyStore.getInstance("JKS");
		store.load(null, null);
		store.setKeyEntry("gateway", keys.getPrivate(), password, new Certificate[] { cert });
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(store, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 4430), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = exchange.getRemoteAddress().getAddress().getHostAddress().getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();

		KeyStore trust = KeyStore.getInstance("JKS");
		trust.load(null, null);
		trust.setCertificateEntry("gateway", cert);
		OutputStream out = new FileOutputStream(TRUST_STORE);
		try {
			trust.store(out, password);
		} finally {
			out.close();
		}
	}

	public static void main(String[] args) throws Exception {
		start(args[0], args[1]);
		System.out.println("ICA/RA service on 127.0.0.1:5501, LDAP on 127.0.0.1:389, VPN gateway on https://127.0.0.1:4430/"
				+ " (trust store " + TRUST_STORE + ")");
		Thread.currentThread().join();
	}
}
