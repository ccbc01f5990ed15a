/*
 * Builds the request that asks the backend whether a terminal is valid for a PSP, and sends it as
 * multipart form fields.
 */
package de.raltenia.payment.communication.beconnector.entity;

import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.logic.data.payment.PspType;
import de.raltenia.payment.util.GsonSerializable;

import java.util.HashMap;
import java.util.Map;

@GsonSerializable
public class TerminalValidityRequestEntity {

    private static final String PARAM_PSP = "psp";
    private static final String PARAM_TERMINAL_ID = "terminal_id";


    /**
     * The same constants name both the JSON fields and the multipart keys, so the two forms always
     * carry identical field names.
     */
    @SerializedName(PARAM_PSP)
    private String mPspType;
    @SerializedName(PARAM_TERMINAL_ID)
    private String mTerminalId;


    public TerminalValidityRequestEntity(PspType pspType, String terminalId) {
        // The PSP goes out as its capitalised name, not as the enum constant, so pspType must not
        // be null.
        mPspType = pspType.capitalisedName();
        mTerminalId = terminalId;
    }

    public Map<String, String> toMultipartMap() {
        Map<String, String> map = new HashMap<>();
        map.put(PARAM_PSP, mPspType);
        map.put(PARAM_TERMINAL_ID, mTerminalId);
        return map;
    }

}
