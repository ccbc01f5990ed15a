/*
 * Ordered, growing list of headers tagged with one grouping type; getHeaders returns the backing
 * list itself, so callers see later additions.
 */
package de.raltenia.payment.ui.adapter.history;

import com.google.common.collect.Lists;

import java.util.List;

public class SalesHistoryTypedHeaderList {

	private SalesHistoryHeaderType mType;

	private List<SalesHistoryHeaderData> mHeaders;

	public SalesHistoryTypedHeaderList() {
		mHeaders = Lists.newArrayList();
	}

	public void addHeader(SalesHistoryHeaderData header) {
		mHeaders.add(header);
	}

	public SalesHistoryHeaderType getType() {
		return mType;
	}

	public void setType(SalesHistoryHeaderType type) {
		mType = type;
	}

	public List<SalesHistoryHeaderData> getHeaders() {
		return mHeaders;
	}
}
