/*
 * Client for a registration service. Each public operation builds a Properties request whose
 * SERVICE field names the operation and adds only its non-null fields. It sends the request over a
 * fresh connection. The path is service, then set, then request, which stamps ACCOUNT_HASH, opens
 * the first configured service that works and closes it afterwards. Return codes and chosen reply
 * fields are copied into result objects. The service list, account hash and timeout are instance
 * state that must be set before any operation.
 */
package com.obrenor.raapi.implement;

import com.obrenor.raapi.RaCertManager;
import com.obrenor.raapi.RaConnection;
import com.obrenor.raapi.exception.RaServiceUnavailable;
import com.obrenor.raapi.info.PipeInteger;
import com.obrenor.raapi.info.RenewInfo;
import com.obrenor.raapi.info.UserInfo;
import com.obrenor.raapi.result.DownloadCAResult;
import com.obrenor.raapi.result.DownloadCRLResult;
import com.obrenor.raapi.result.OperationResult;
import com.obrenor.raapi.result.PickupResult;
import com.obrenor.raapi.result.QueryResult;
import com.obrenor.raapi.result.RevokeResult;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * RaCertManager实现类：每个操作向RA服务发送一个请求
 */
public class RaCertManagerImpl implements RaCertManager {
	private static Log log = LogFactory.getLog(RaCertManagerImpl.class);
	/** 查询结果中每条记录的起始字段名 **/
	private static final String NEXT_RESULT_TAG = "NEXT_RESULT";
	/** 查询结果中每条记录的结束字段名（值为结果总数） **/
	private static final String TOTAL_TAG = "TOTAL_COUNT";

	/** RA服务，按添加顺序：String[]{主机, 端口}或ICA URL **/
	private List raServices = new ArrayList();
	/**
	 * Empty until set; sent as ACCOUNT_HASH with every request.
	 */
	private String accountHash = "";
	/**
	 * Passed to each new host-and-port connection; URL entries are opened without it.
	 */
	private int timeOut = 0;

	public void addRaService(String sHost, int iPort) {
		raServices.add(new String[] { sHost, String.valueOf(iPort) });
	}

	public void addRaService(String url) {
		raServices.add(url);
	}

	public void setAccountHash(String sAccountHash) {
		this.accountHash = sAccountHash;
	}

	public void setAccountHash(String sAccount, String sPassword) {
		// Appends the lowercase MD5 hex of the password to the account name, so exactly 32 hex
		// characters follow the name.
		this.accountHash = sAccount + md5Hex(sPassword);
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public RaConnection getRaConnection(int seconds) throws RaServiceUnavailable {
		// Services are tried in the order added, and the first that constructs without an
		// exception is used; a failing entry only costs a logged warning.
		for (int n = 0; n < raServices.size(); n++) {
			Object service = raServices.get(n);
			// Entries are either two-element host-and-port arrays or URL strings, told apart by
			// type.
			String[] hostPort = service instanceof String[] ? (String[]) service : null;
			try {
				if (hostPort != null) {
					return new RaConnectionImpl(hostPort[0], Integer.parseInt(hostPort[1]), seconds);
				}
				return new RaConnectionImpl((String) service);
			} catch (Exception e) {
				log.warn("无效RA服务：[" + (hostPort != null ? hostPort[0] + ":" + hostPort[1] : service)
						+ "]，Exception=[" + e.getMessage() + "]");
			}
		}
		// Reached when the list is empty or every entry threw.
		throw new RaServiceUnavailable("没有有效的RA服务");
	}

	public OperationResult enrollCert(UserInfo user) throws RaServiceUnavailable {
		return requestCert(userFields("enrollCert", user));
	}

	public OperationResult renewCert(RenewInfo renew) throws RaServiceUnavailable {
		Properties in = userFields("renewCert", renew);
		set(in, "certSerialNumber", renew.getCertSerialNumber());
		// The request now holds the enrolment fields plus the serial of the certificate being
		// renewed.
		return requestCert(in);
	}

	public PickupResult pickupCert(String userPassword) throws RaServiceUnavailable {
		Properties in = service("pickupCert");
		set(in, "userPassword", userPassword);
		return pickup(in);
	}

	public PickupResult pickupCert(String certRequestID, String accountName, String accountHash)
			throws RaServiceUnavailable {
		Properties in = service("pickupCert");
		set(in, "certRequestID", certRequestID);
		set(in, "accountName", accountName);
		set(in, "accountHash", accountHash);
		return pickup(in);
	}

	public RevokeResult revokeCert(String serialNumber, String reason, String password)
			throws RaServiceUnavailable {
		Properties in = service("revokeCert");
		set(in, "certSerialNumber", serialNumber);
		set(in, "revokeReason", reason);
		set(in, "userPassword", password);
		RevokeResult result = new RevokeResult();
		// No reply fields are read for revocation, so the reply Properties is dropped.
		result.setReturnCode(request(in, new Properties()));
		return result;
	}

	public QueryResult queryCertBySerialNumber(String serialNumber, String issuerHash)
			throws RaServiceUnavailable {
		Properties in = service("queryCerts");
		set(in, "certSerialNumber", serialNumber);
		set(in, "certIssuerHashMD5", issuerHash);
		return query(in);
	}

	public QueryResult queryCerts(UserInfo user, int pageNo, int pageSize, String beginTime, String endTime,
			String certStatus) throws RaServiceUnavailable {
		Properties in = service("queryCerts");
		// A null user sends neither userName nor userOrganization.
		if (user != null) {
			set(in, "userName", user.getUserName());
			set(in, "userOrganization", user.getUserOrganization());
		}
		set(in, "pageNo", String.valueOf(pageNo));
		set(in, "pageSize", String.valueOf(pageSize));
		set(in, "beginTime", beginTime);
		set(in, "endTime", endTime);
		set(in, "certStatus", certStatus);
		return query(in);
	}

	public DownloadCAResult downloadCA() throws RaServiceUnavailable {
		Properties out = new Properties();
		DownloadCAResult result = new DownloadCAResult();
		result.setReturnCode(request(service("downloadCA"), out));
		result.setCaCert(out.getProperty("caCert"));
		// Only caCert is read from the reply; it stays null if the reply lacks it.
		return result;
	}

	public DownloadCRLResult downloadCRL() throws RaServiceUnavailable {
		Properties out = new Properties();
		DownloadCRLResult result = new DownloadCRLResult();
		result.setReturnCode(request(service("downloadCRL"), out));
		result.setCrl(out.getProperty("crl"));
		return result;
	}

	/**
	 * 注册或更新申请，扩展信息为申请ID（certRequestID）
	 */
	private OperationResult requestCert(Properties in) throws RaServiceUnavailable {
		Properties out = new Properties();
		OperationResult result = new OperationResult() {
		};
		result.setReturnCode(request(in, out));
		// The request ID is copied only on return code 0, so after a failure the extended message
		// is left unset.
		if (result.getReturnCode() == 0) {
			result.setExtMessage(out.getProperty("certRequestID"));
		}
		return result;
	}

	private Properties userFields(String serviceName, UserInfo user) {
		Properties in = service(serviceName);
		set(in, "userName", user.getUserName());
		set(in, "userOrganization", user.getUserOrganization());
		set(in, "userPassword", user.getUserPassword());
		set(in, "certReqBuf", user.getCertReqBuf());
		return in;
	}

	private PickupResult pickup(Properties in) throws RaServiceUnavailable {
		Properties out = new Properties();
		PickupResult result = new PickupResult();
		result.setReturnCode(request(in, out));
		// Any reply field the service left out comes back as null from getProperty.
		result.setCertSerialNumber(out.getProperty("certSerialNumber"));
		result.setCertSubjectDN(out.getProperty("certSubjectDN"));
		result.setCertIssuerDN(out.getProperty("certIssuerDN"));
		result.setCertSubjectHashMD5(out.getProperty("certSubjectHashMD5"));
		result.setCertIssuerHashMD5(out.getProperty("certIssuerHashMD5"));
		result.setCertNotBefore(out.getProperty("certNotBefore"));
		result.setCertNotAfter(out.getProperty("certNotAfter"));
		result.setCertReqDate(out.getProperty("certReqDate"));
		result.setCertApproveDate(out.getProperty("certApproveDate"));
		result.setCertSignDate(out.getProperty("certSignDate"));
		result.setCertSignBuf(out.getProperty("certSignBuf"));
		result.setCertSignBufP7(out.getProperty("certSignBufP7"));
		return result;
	}

	private QueryResult query(Properties in) throws RaServiceUnavailable {
		// The request tells the service which field starts each record and which field, carrying
		// the total count, ends the list.
		in.setProperty("NEXT_RESULT_TAG", NEXT_RESULT_TAG);
		in.setProperty("TOTAL_TAG", TOTAL_TAG);
		QueryResult result = new QueryResult();
		PipeInteger total = new PipeInteger();
		// Records go straight into the result's own collection and total is read back after the
		// call; the fresh Properties passed for the other reply fields is not read afterwards.
		result.setReturnCode(request(in, new Properties(), result.getRecords(), total));
		result.setTotal(total.getValue());
		return result;
	}

	private long request(Properties in, Properties out) throws RaServiceUnavailable {
		return request(in, out, null, null);
	}

	/**
	 * 发送一个请求，返回服务的结果码；records不为null时为查询，out接收SQL_*字段
	 */
	private long request(Properties in, Properties out, Collection records, PipeInteger total)
			throws RaServiceUnavailable {
		// The hash is written onto the caller's request object itself, replacing any ACCOUNT_HASH
		// already there.
		in.setProperty("ACCOUNT_HASH", accountHash);
		RaConnection conn = getRaConnection(timeOut);
		try {
			// The four-argument form is used only for queries, which pass a record collection.
			return records == null ? conn.request(in, out) : conn.request(in, records, total, out);
		} catch (IOException e) {
			// I/O failures become RaServiceUnavailable with just the message; close runs in
			// finally once a connection has opened.
			throw new RaServiceUnavailable(e.getMessage());
		} finally {
			conn.close();
		}
	}

	private static Properties service(String serviceName) {
		Properties in = new Properties();
		in.setProperty("SERVICE", serviceName);
		return in;
	}

	private static void set(Properties in, String name, String value) {
		// Null values are left out rather than sent, so an unset optional field never appears in
		// the request.
		if (value != null) {
			in.setProperty(name, value);
		}
	}

	/**
	 * 32位小写十六进制MD5
	 */
	private static String md5Hex(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes());
			// Signum 1 keeps the digest positive and %032x pads leading zeros, so the result is
			// always 32 characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
