/*
 * Validates a birth date Calendar: a missing date fails, and a present date passes only if
 * DateHelper.isAllowedAge accepts it.
 */
package de.raltenia.payment.ui.validation;

import android.content.res.Resources;

import de.raltenia.payment.commons.DateHelper;
import de.talnetec.androidphone.R;

import java.util.Calendar;

public class BirthDateValidator extends Validator {

    private Calendar mDate;

    public BirthDateValidator(Resources resources, Calendar date) {
        super(resources);
        mDate = date;
    }

    @Override
    public boolean isValid() {
        if (mDate == null) {
            return false;
        }
        return DateHelper.isAllowedAge(mDate);
    }

    @Override
    public String getErrorString() {
        // The messages mirror isValid: null gives the empty-field text, a rejected age gives the
        // birthday text, and a valid date gives null.
        return mDate == null
                ? getResources().getString(R.string.empty_field_not_allowed)
                : !DateHelper.isAllowedAge(mDate)
                    ? getResources().getString(R.string.input_validation_msg_birthday)
                    : null;
    }

}
