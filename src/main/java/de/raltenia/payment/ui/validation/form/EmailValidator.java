/*
 * Validates an email field in two steps. validate first rejects an empty field with the non-empty
 * message; the inherited validate then runs the regex step, which here matches EMAIL_PATTERN
 * through the overridden verifyRegex.
 */
package de.raltenia.payment.ui.validation.form;

import android.widget.TextView;

import de.raltenia.payment.ui.validation.InvalidInputException;
import de.talnetec.androidphone.R;

import java.util.regex.Pattern;

public class EmailValidator extends FormFieldValidator {

    /**
     * The pattern is matched case-insensitively against the whole text; the final part must be any
     * two letters or one of the listed longer endings.
     */
    private static final Pattern EMAIL_PATTERN = Pattern
            .compile(
                    "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.(?:[A-Z]{2}|com|org|net|edu|gov|mil|biz|info|mobi|name|aero|asia|jobs|museum|realestate)$",
                    Pattern.CASE_INSENSITIVE);

    public EmailValidator(TextView textView) {
        // An empty payment country is passed only to satisfy the superclass null check.
        super(textView, "");
    }

    @Override
    protected String getRegexErrorMessage() {
        return getResources().getString(R.string.input_validation_msg_email);
    }

    @Override
    protected String getRegexPattern() {
        return EMAIL_PATTERN.pattern();
    }

    @Override
    protected String getRegexPatternStringID() {
        return "merchant_email";
    }

    @Override
    public void validate() throws InvalidInputException {
        try {
            if (!verifyNonEmpty(getField())) {
                throw new InvalidInputException(getField(), getResources().getString(R.string.input_validation_msg_nonempty));
            }
        } catch (InvalidInputException e) {
            // The message is shown on the field and an exception without a message is thrown, so
            // callers learn only that validation failed.
            e.getErrorCauseField().setError(e.getMessage());
            throw new InvalidInputException();
        }
        super.validate();
    }

    @Override
    protected boolean verifyRegex(TextView textView) {
        boolean isEmptyView = verifyNonEmpty(textView);
        if (isEmptyView) {
            String text = textView.getText().toString();
            return EMAIL_PATTERN.matcher(text).matches();
        } else {
            return false;
        }
    }

    private boolean verifyNonEmpty(TextView textView) {
        return textView != null
                   && textView.getText() != null
                   && textView.length() > 0;
    }

}
