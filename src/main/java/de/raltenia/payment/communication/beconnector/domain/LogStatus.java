package de.raltenia.payment.communication.beconnector.domain;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of the log upload (fapi/v1/logs), e.g. {"code": 0, "message": "OK"}.
 */
public class LogStatus {

    /**
     * The code of an accepted upload.
     */
    public static final int ERR_OK = 0;

    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
