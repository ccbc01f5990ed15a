/*
 * Gson-mapped object whose "session_token" member is a nested object holding a "content" string.
 */
package de.raltenia.payment.communication.api;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.util.GsonSerializable;

@GsonSerializable
public class PhpResponseMetaEntity {

    @SerializedName("session_token")
    private SessionToken mSessionToken;

    public Optional<String> getSessionToken() {
        // Absent both when the nested object is missing and when its "content" is missing or null.
        return mSessionToken != null ? Optional.fromNullable(mSessionToken.mValue) : Optional.<String>absent();
    }

    private static final class SessionToken {

        @SerializedName("content")
        private String mValue;

    }

}
