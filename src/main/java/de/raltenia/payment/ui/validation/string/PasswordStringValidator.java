/*
 * Validates a password only by length: at least eight characters after trimming, with no pattern,
 * so any characters pass.
 */
package de.raltenia.payment.ui.validation.string;

import android.content.res.Resources;

import de.talnetec.androidphone.R;

public class PasswordStringValidator extends StringValidator {

    public PasswordStringValidator(Resources resources, String string) {
        super(resources, string, 8, null);
    }

    @Override
    public String getErrorString() {
        // Blank input gets its own message; anything else that fails, such as "abc", is reported
        // as too short.
        if(isValid()) {
            return null;
        } else if(isEmpty()) {
            return getResources().getString(R.string.password_empty);
        } else  {
            return getResources().getString(R.string.invalid_pass_length);
        }
    }
}
