/*
 * Callbacks for a payment amount outside its bounds, a chosen card reader type, or a titled error.
 */
package de.raltenia.payment.ui.payment;

import de.raltenia.payment.logic.cardreader.CardReaderType;

public interface PaymentMethodSelectionListener {

    void onAmountOutOfBounds(boolean isTooHigh, long maxAmount, String lowerBound, String upperBound);

    void onPaymentMethodSelected(CardReaderType cardReaderType);

    void onError(String title, String message);
}
