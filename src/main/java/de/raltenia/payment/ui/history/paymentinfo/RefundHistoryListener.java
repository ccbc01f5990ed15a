/*
 * Tells the presenter whether the refund section should be opened on each transaction emission.
 */
package de.raltenia.payment.ui.history.paymentinfo;

public interface RefundHistoryListener {
    boolean showRefunds();
}
