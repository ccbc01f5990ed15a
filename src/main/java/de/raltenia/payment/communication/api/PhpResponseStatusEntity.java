/*
 * Gson fills these fields by reflection from the JSON "status" object, and the getters expose
 * them, wrapping the strings in Optional. Missing int keys stay 0.
 */
package de.raltenia.payment.communication.api;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.communication.beconnector.domain.Error;
import de.raltenia.payment.util.GsonSerializable;

import java.util.List;

/**
 * Entity associated with the JSON object "status" ("code", "message", "errors",
 * "error_code" and "incident_id")
 */
@GsonSerializable
public class PhpResponseStatusEntity {

    /**
     * PhpResponseConverter copies this into the synthesized error Response as its HTTP status.
     */
    @SerializedName("code")
    private int mHttpCode;

    @SerializedName("message")
    private String mMessage;

    /**
     * Initialised so that getErrors returns an empty list, not null, when the key is absent from
     * the JSON.
     */
    @SerializedName("errors")
    private List<Error> mErrors = Lists.newArrayList();

    /**
     * Zero when the key is absent.
     */
    @SerializedName("error_code")
    private int mServerErrorCode;

    @SerializedName("incident_id")
    private String mIncidentId;

    public int getHttpCode() {
        return mHttpCode;
    }

    public int getServerErrorCode() {
        return mServerErrorCode;
    }

    public List<Error> getErrors() {
        // Returns the field itself, so changes made by callers change this entity.
        return mErrors;
    }

    public Optional<String> getMessage() {
        return Optional.fromNullable(mMessage);
    }

    public Optional<String> getIncidentId() {
        return Optional.fromNullable(mIncidentId);
    }

}
