/*
 * Ordered list of name and value pairs that keeps duplicate names and is indexed from zero.
 */
package com.obrenor.serviceframe;

import java.util.Vector;

/**
 * 名值对列表，保持加入顺序，允许重名
 */
public class NVRepository {
	private Vector pairs = new Vector();

	public void add(NameValuePair pair) {
		pairs.add(pair);
	}

	public int size() {
		return pairs.size();
	}

	public NameValuePair elementAt(int i) {
		return (NameValuePair) pairs.elementAt(i);
	}
}
