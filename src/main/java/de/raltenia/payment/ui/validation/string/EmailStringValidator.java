package de.raltenia.payment.ui.validation.string;

import android.content.res.Resources;

import de.talnetec.androidphone.R;

/**
 * Checks an e-mail address: local part, "@", and a domain with at least one dot and a top-level
 * part of two or more letters.
 */
public class EmailStringValidator extends StringValidator {

    private static final String EMAIL_PATTERN =
            "^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
                    + "@([a-z0-9]([a-z0-9-]*[a-z0-9])?\\.)+[a-z]{2,}$";

    public EmailStringValidator(Resources resources, String string) {
        // The shortest address the pattern accepts, e.g. "a@b.de", has 6 characters.
        super(resources, string, 6, EMAIL_PATTERN);
    }

    @Override
    public String getErrorString() {
        // Null means the address is valid, so callers can pass the result to setError directly.
        if (isValid()) {
            return null;
        } else if (isEmpty()) {
            return getResources().getString(R.string.input_validation_msg_nonempty);
        } else {
            return getResources().getString(R.string.input_validation_msg_email);
        }
    }
}
