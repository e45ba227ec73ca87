/*
 * Splits a certificate's subject DN, read from its encoded form with Bouncy Castle, into a Names
 * map from display name to every value.
 */
package com.obrenor.util;

import com.obrenor.cert.Names;

import java.security.cert.X509Certificate;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * 证书工具
 */
public class CertUtils {
	/**
	 * 取证书主体DN中的各个名称
	 * @param cert 证书
	 * @param provider 密码服务提供者名（DN直接从证书编码中读取）
	 */
	public static Names getSubjectNames(X509Certificate cert, String provider) {
		Names names = new Names();
		X500Name subject = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
		RDN[] rdns = subject.getRDNs();
		for (int i = 0; i < rdns.length; i++) {
			AttributeTypeAndValue[] values = rdns[i].getTypesAndValues();
			for (int j = 0; j < values.length; j++) {
				// Known attributes map to short names such as CN; others fall back to the dotted
				// OID string.
				String key = BCStyle.INSTANCE.oidToDisplayName(values[j].getType());
				if (key == null) {
					key = values[j].getType().getId();
				}
				Vector items = names.getItems(key);
				if (items == null) {
					items = new Vector();
					names.put(key, items);
				}
				// Values keep DN order, so a subject with two OU parts maps OU to both, in encoded
				// order.
				items.add(((ASN1String) values[j].getValue()).getString());
			}
		}
		return names;
	}
}
