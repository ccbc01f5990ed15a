/*
 * Callback pair through which a prompt reports whether the user chose to retry or to cancel.
 */
package de.raltenia.payment.ui.requests;

public interface RetryCancelListener {
    void onRetry();

    void onCancel();
}
