/*
 * Package-private callback that receives the PaymentInputData of a click.
 */
package de.raltenia.payment.logic.shelf.extended;

import de.raltenia.payment.ui.data.PaymentInputData;

interface OnPaymentButtonClickedListener
{
    void onPaymentButtonClicked(PaymentInputData paymentData);
}
