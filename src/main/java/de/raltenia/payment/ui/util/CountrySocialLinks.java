/*
 * Gson-mapped social link data for one country: a string under the default key and a map from
 * language keys to LanguageSocialLinks under language_links; absent keys stay null.
 */
package de.raltenia.payment.ui.util;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class CountrySocialLinks {

    @SerializedName("default")
    private String mDefaultLanguage;

    @SerializedName("language_links")
    private HashMap<String, LanguageSocialLinks> mLinks;

    public CountrySocialLinks() {
    }

    public String getDefaultLanguage() {
        return mDefaultLanguage;
    }

    public HashMap<String, LanguageSocialLinks> getLinks() {
        return mLinks;
    }

}
