/*
 * Base for validators bound to one TextView. validate checks the field text against the subclass's
 * regex; on failure it shows the subclass's message on the field through setError and throws
 * InvalidInputException, and on success it clears the field's error. Subclasses supply the
 * pattern, the message and an optional pattern ID by overriding the hooks.
 */
package de.raltenia.payment.ui.validation.form;

import android.content.res.Resources;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import de.raltenia.payment.ui.validation.InvalidInputException;

import java.util.regex.Pattern;

public abstract class FormFieldValidator {

    private TextView mTextView;
    protected String mPaymentCountry;

    public FormFieldValidator(TextView textView, String paymentCountry) {
        Preconditions.checkNotNull(textView, "you need to provide a Textview for a FormFieldValidator");
        Preconditions.checkNotNull(paymentCountry, "you need to provide a payment country for a FormFieldValidator");
        mPaymentCountry = paymentCountry;
        setField(textView);
    }

    public TextView getField() {
        return mTextView;
    }

    protected String getRegexErrorMessage() {
        return null;
    }

    protected abstract String getRegexPattern();

    protected String getRegexPatternStringID() {
        return null;
    }

    public Resources getResources() {
        return mTextView.getContext().getResources();
    }

    public void setField(TextView textView) {
        mTextView = textView;
    }

    public void validate() throws InvalidInputException {
        // The regex step runs only when a pattern or pattern ID is present and a message is
        // supplied. The default null message skips the step, but the field's error is still
        // cleared.
        if (getRegexPatternStringID() != null || getRegexPattern() != null) {
            if (getRegexErrorMessage() != null) {
                try {
                    if (!verifyRegex(getField())) {
                        throw new InvalidInputException(getField(), getRegexErrorMessage());
                    }
                } catch (InvalidInputException e) {
                    e.getErrorCauseField().setError(e.getMessage());
                    // The exception is rethrown without a message; the text lives only on the
                    // field.
                    throw new InvalidInputException();
                }
            }
        }
        mTextView.setError(null);
    }

    /**
     * Returns false for a null field and true for a null or empty pattern. Otherwise the pattern
     * is compiled on each call and must match the whole text.
     */
    protected boolean verifyRegex(TextView textView) {
        if (textView != null) {
            String text = textView.getText().toString();
            String patternString = getRegexPattern();
            if (patternString == null || patternString.length() < 1) {
                // no pattern means nothing to check
                return true;
            }

            Pattern pattern = Pattern.compile(patternString);
            if (pattern.matcher(text).matches()) {
                return true;
            }
        }
        return false;
    }

}
