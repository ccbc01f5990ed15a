/*
 * Base validator for one text value fixed at construction, trimmed before each check. A value is
 * valid when it is long enough and, if a regular expression was given, fully matches it.
 * Subclasses combine isEmpty, validLength and validFormat to pick their error messages.
 */
package de.raltenia.payment.ui.validation.string;

import android.content.res.Resources;

import com.google.common.base.Optional;

import de.raltenia.payment.ui.validation.Validator;

import java.util.regex.Pattern;

public abstract class StringValidator extends Validator {

    private final String mString;
    private final int mMinLength;
    private final Optional<String> mRegEx;

    public StringValidator(Resources resources, String string, int minLength,
                           String regEx) {
        super(resources);
        mString = string;
        mMinLength = minLength;
        // A null pattern becomes absent, which makes validFormat accept any text, even null.
        mRegEx = Optional.fromNullable(regEx);
    }

    @Override
    public boolean isValid() {
        return validLength() && validFormat();
    }

    protected boolean isEmpty() {
        if (mString == null) {
            return true;
        }

        final String temp = mString.trim();
        return temp.isEmpty();
    }

    protected boolean validLength() {
        // Length counts the trimmed text, so "  ab  " has length 2; null or blank text never
        // passes, even with a minimum of zero.
        return !isEmpty() && mString.trim().length() >= mMinLength;
    }

    protected boolean validFormat() {
        if (!mRegEx.isPresent()) {
            return true;
        }

        if (mString == null) {
            return false;
        }

        String temp = mString.trim();
        // The pattern is compiled on every call, and matches() requires the whole trimmed string
        // to fit it, not just a part.
        Pattern pattern = Pattern.compile(mRegEx.get(), Pattern.CASE_INSENSITIVE);
        return pattern.matcher(temp).matches();
    }
}
