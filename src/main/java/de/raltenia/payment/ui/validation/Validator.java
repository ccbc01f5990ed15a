/*
 * Base for validators that report validity through isValid and a display message through
 * getErrorString, with message text resolved from the Resources given at construction.
 */
package de.raltenia.payment.ui.validation;

import android.content.res.Resources;

public abstract class Validator {

    private Resources mResources;

    public Validator(Resources resources) {
        mResources = resources;
    }

    public abstract boolean isValid();

    protected Resources getResources() {
        return mResources;
    }

    public abstract String getErrorString();

}
