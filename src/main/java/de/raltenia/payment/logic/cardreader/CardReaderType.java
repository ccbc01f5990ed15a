package de.raltenia.payment.logic.cardreader;

/** Type of the Card Reader*/
public enum CardReaderType {
    ADYEN,
    ADYEN_MKE,
    CASH_PSP,
    DEMO_PSP,
    MIURA_CHIP,
    /**
     * No reader exists for this type, so the factory returns null for it.
     */
    @Deprecated PAYPAL
}
