/*
 * Gson-mapped holder for contact details read from the JSON keys phone and email; a missing key
 * leaves its getter returning null.
 */
package de.raltenia.payment.ui.util;

import com.google.gson.annotations.SerializedName;

public class ContactInfo {

    @SerializedName("phone")
    private String mPhone;

    @SerializedName("email")
    private String mEmail;

    public ContactInfo() {
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhone() {
        return mPhone;
    }
}
