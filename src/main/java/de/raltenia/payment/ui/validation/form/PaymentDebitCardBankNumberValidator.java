/*
 * Inherits NumberFieldValidator unchanged: the field must be non-empty and contain digits only.
 */
package de.raltenia.payment.ui.validation.form;

import android.widget.TextView;

public class PaymentDebitCardBankNumberValidator extends NumberFieldValidator {

    public PaymentDebitCardBankNumberValidator(TextView textView, String paymentCountry) {
        super(textView, paymentCountry);
    }

}
