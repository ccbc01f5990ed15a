/*
 * Screen side of one month's list: receives error text, an empty state, or a summary together with
 * the formatter for its amounts.
 */
package de.raltenia.payment.ui.history.list;

import de.raltenia.payment.commons.locale.AmountFormatter;

public interface SalesHistoryMonthView {

    void showError(String message);

    void showListIsEmpty();

    void updateList(MonthSummary transactions, AmountFormatter amountFormatter);

}
