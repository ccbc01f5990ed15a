/*
 * Accepts only four-digit years from 2000 to 2049, matched against the whole text; 2050 or 24
 * fails with the year-length message.
 */
package de.raltenia.payment.ui.validation.form;

import android.widget.TextView;

import de.talnetec.androidphone.R;

public class YearFieldValidator extends FormFieldValidator {

    public YearFieldValidator(TextView textView, String paymentCountry) {
        super(textView, paymentCountry);
    }

    @Override
    protected String getRegexErrorMessage() {
        return getResources().getString(R.string.input_validation_msg_credit_card_year_length);
    }

    @Override
    protected String getRegexPattern() {
        return "20[0-4][0-9]";
    }

}
