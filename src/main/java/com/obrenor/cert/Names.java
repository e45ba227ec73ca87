/*
 * Maps each DN short name to a Vector of every value found for it.
 */
package com.obrenor.cert;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 证书DN中的名称：短名（CN、O、OU、C...）对应其各个值
 */
public class Names extends Hashtable {
	/**
	 * 短名key的各个值，没有时返回null
	 */
	public Vector getItems(String key) {
		return (Vector) get(key);
	}
}
