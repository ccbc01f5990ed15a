/*
 * Looks up the connyUrl and fapiUrl string resources through the given Resources, so the values
 * come from the app's resource set.
 */
package de.raltenia.payment.commons;

import android.content.res.Resources;

import de.talnetec.androidphone.R;

public class TalnetecConstants {
    public static String getConnyUrl(Resources resources) {
        return resources.getString(R.string.connyUrl);
    }

    public static String getFapiUrl(Resources resources) {
        return resources.getString(R.string.fapiUrl);
    }
}
