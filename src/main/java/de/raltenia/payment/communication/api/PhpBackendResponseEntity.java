/*
 * Wraps a PHP backend reply made of a status, a response payload and meta data, each exposed as
 * Optional, and decides success from the status's HTTP code alone.
 */
package de.raltenia.payment.communication.api;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.util.GsonSerializable;

import java.net.HttpURLConnection;

/**
 * Internal class for JSON deserialization of responses returned by PHP backend
 *
 * @param <SuccessType> class to which 'response': response attribute will be deserialized
 */
@GsonSerializable
public class PhpBackendResponseEntity<SuccessType> {

    @SerializedName("status")
    private PhpResponseStatusEntity mStatus;

    @SerializedName("response")
    private SuccessType mResponse;

    @SerializedName("meta")
    private PhpResponseMetaEntity mMeta;

    public Optional<PhpResponseStatusEntity> getStatus() {
        return Optional.fromNullable(mStatus);
    }

    public Optional<SuccessType> getResponse() {
        return Optional.fromNullable(mResponse);
    }

    public Optional<PhpResponseMetaEntity> getMeta() {
        return Optional.fromNullable(mMeta);
    }

    /**
     * A missing status leaves httpCode at 0, which reads as failure. Only codes from 200 to 299
     * count as success: 204 passes, while 300 and 404 do not.
     */
    public boolean isSuccess() {
        int httpCode = 0;

        if (mStatus != null) {
            httpCode = mStatus.getHttpCode();
        }

        return httpCode >= HttpURLConnection.HTTP_OK && httpCode < HttpURLConnection.HTTP_MULT_CHOICE;
    }
}
