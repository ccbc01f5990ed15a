/*
 * Accepts only two-digit months from 01 to 12; because matches() applies the alternation to the
 * whole text, 7 and 13 both fail.
 */
package de.raltenia.payment.ui.validation.form;

import android.widget.TextView;

import de.talnetec.androidphone.R;

public class MonthFieldValidator extends FormFieldValidator {

    public MonthFieldValidator(TextView textView, String paymentCountry) {
        super(textView, paymentCountry);
    }

    @Override
    protected String getRegexErrorMessage() {
        return getResources().getString(R.string.input_validation_msg_credit_card_month_length);
    }

    @Override
    protected String getRegexPattern() {
        return "0[1-9]|1[0-2]";
    }

}
