package de.talnetec.emv;

/**
 * PIN entry status events returned during PIN entry in {@link StatusEventListener#onPINEntryStatus(de.talnetec.emv.PinEntryStatus)}
 */

public enum PinEntryStatus {
    /**
     * MiuraCardReader.onStatus produces these from its PIN_ENTRY_* status codes.
     */
    PIN_OK, ENTRY_COMPLETED, ENTRY_ERROR, INCORRECT_PIN, LAST_ATTEMPT

}
