/*
 * Adds nothing to NumberFieldValidator, so its field only has to be non-empty and all digits.
 */
package de.raltenia.payment.ui.validation.form;

import android.widget.TextView;

public class PaymentDebitCardBankCodeValidator extends NumberFieldValidator {

    public PaymentDebitCardBankCodeValidator(TextView textView, String paymentCountry) {
        super(textView, paymentCountry);
    }

}
