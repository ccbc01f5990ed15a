/*
 * Holds the code, incident id and message of a Java backend error body; the text fields are
 * wrapped in Optional, so a missing one reads as absent.
 */
package de.raltenia.payment.communication.api;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.util.GsonSerializable;

/**
 * Internal class for JSON deserialization of error responses returned by Java backend
 */
@GsonSerializable
public class JavaBackendErrorResponseEntity {

    /**
     * A body without "code" leaves this at the int default of 0.
     */
    @SerializedName("code")
    private int mErrorCode;
    @SerializedName("incidentId")
    private String mIncidentId;
    @SerializedName("message")
    private String mMessage;

    public Optional<String> getIncidentId() {
        return Optional.fromNullable(mIncidentId);
    }

    public Optional<String> getMessage() {
        return Optional.fromNullable(mMessage);
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
