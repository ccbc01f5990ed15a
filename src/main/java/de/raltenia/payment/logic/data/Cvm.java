/*
 * Cardholder verification methods stored in history; throwIfUnknownInSwitch always throws an
 * AssertionError with the constant's name.
 */
package de.raltenia.payment.logic.data;

public enum Cvm {
    NO_CVM,
    SIGN,
    PIN,
    PIN_AND_SIGN,
    ON_DEVICE_CVM,
    ;

    public AssertionError throwIfUnknownInSwitch(){
        throw new AssertionError("Trying to use unknown value " + name());
    }
}
