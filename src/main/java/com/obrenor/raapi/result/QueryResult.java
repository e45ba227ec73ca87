/*
 * Query outcome: one page of records in a Vector that callers fill through getRecords, plus the
 * total count before paging.
 */
package com.obrenor.raapi.result;

import java.util.Collection;
import java.util.Vector;

/**
 * 证书查询结果类
 */
public class QueryResult extends OperationResult {
	/** 符合条件的证书总数（分页前） **/
	private int total;
	/** 本页的证书记录，每条为一个Properties **/
	private Collection records = new Vector();

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public Collection getRecords() {
		return records;
	}
}
