/*
 * Requires a field to be non-empty and made only of digits, with a separate message for each
 * failure.
 */
package de.raltenia.payment.ui.validation.form;

import android.widget.TextView;

import de.raltenia.payment.ui.validation.InvalidInputException;
import de.talnetec.androidphone.R;

import java.util.regex.Pattern;

public class NumberFieldValidator extends FormFieldValidator {

    private static final Pattern NUMERIC_PATTERN = Pattern.compile("\\d+");

    public NumberFieldValidator(TextView textView, String paymentCountry) {
        super(textView, paymentCountry);
    }

    @Override
    protected String getRegexPattern() {
        return null;
    }

    @Override
    public void validate() throws InvalidInputException {
        // With no pattern or pattern ID, the inherited step skips its regex check and only clears
        // the field error, which the checks below may set again.
        super.validate();
        try {
            // Emptiness is checked first, so an empty field gets the non-empty message rather than
            // the numeric one; 12a fails the whole-text digit pattern.
            if (!verifyNonEmpty(getField())) {
                throw new InvalidInputException(getField(), getResources().getString(R.string.input_validation_msg_nonempty));
            } else if (!verifyNumeric(getField())) {
                throw new InvalidInputException(getField(), getResources().getString(R.string.input_validation_msg_numeric));
            }
        } catch (InvalidInputException e) {
            e.getErrorCauseField().setError(e.getMessage());
            throw new InvalidInputException();
        }
    }

    private boolean verifyNonEmpty(TextView textView) {
        return textView != null
                   && textView.getText() != null
                   && textView.length() > 0;
    }

    private boolean verifyNumeric(TextView textView) {
        return textView != null
                   && textView.getText() != null
                   && NUMERIC_PATTERN.matcher(textView.getText().toString()).matches();
    }

}
