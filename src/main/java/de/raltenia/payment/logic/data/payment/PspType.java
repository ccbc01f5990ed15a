package de.raltenia.payment.logic.data.payment;

import java.util.Locale;

/**
 * The payment service providers the app takes payments with. In the payment options JSON a PSP
 * is named by the constant's name ("ADYEN"); the conny backend's multipart fields name it by
 * {@link #capitalisedName()} ("Adyen"), the spelling of {@link OldPsp}.
 */
public enum PspType {
    ADYEN,
    CASH,
    COMPUTOP,
    DEMO;

    /**
     * The name with only its first letter in upper case: "Adyen", "Cash", "Computop", "Demo".
     */
    public String capitalisedName() {
        String name = name();
        return name.charAt(0) + name.substring(1).toLowerCase(Locale.ROOT);
    }
}
