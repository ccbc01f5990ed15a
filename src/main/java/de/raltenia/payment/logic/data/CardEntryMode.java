/*
 * Card entry modes stored in history; throwIfUnknownInSwitch always throws an AssertionError
 * naming the constant.
 */
package de.raltenia.payment.logic.data;

public enum CardEntryMode {
    ICC,
    MAGNETIC_READER,
    MANUAL,
    CONTACTLESS,
    ;

    public AssertionError throwIfUnknownInSwitch() {
        throw new AssertionError("Trying to use unknown value " + name());
    }
}
