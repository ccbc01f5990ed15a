/*
 * OnTimeRequest carrying an error kind plus a merchant country and a merchant id for contacting
 * support. Country and id may be null and are returned as Guava Optionals that are absent when
 * null. The error kind is returned as stored, including when it is null.
 */
package de.raltenia.payment.ui.requests;

import com.google.common.base.Optional;

import de.raltenia.payment.ErrorKind;

public class ContactSupportRequest extends OnTimeRequest {

    private final ErrorKind errorKind;
    private final String mMerchantCountry;
    private final String mMerchantId;

    public ContactSupportRequest(ErrorKind errorKind, String merchantCountry, String merchantId) {
        this.errorKind = errorKind;
        mMerchantCountry = merchantCountry;
        mMerchantId = merchantId;
    }

    public ErrorKind getErrorKind() {
        return errorKind;
    }

    public Optional<String> getMerchantCountry() {
        return Optional.fromNullable(mMerchantCountry);
    }

    public Optional<String> getMerchantId() {
        return Optional.fromNullable(mMerchantId);
    }

}
