/*
 * Grouping size for sales history headers: one day, one week or one month.
 */
package de.raltenia.payment.ui.adapter.history;

public enum SalesHistoryHeaderType {

	DAY, MONTH, WEEK
}
