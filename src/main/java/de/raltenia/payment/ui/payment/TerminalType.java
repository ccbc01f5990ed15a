/*
 * Lists the supported terminal types and maps each constant to a short string code through
 * getAsString.
 */
package de.raltenia.payment.ui.payment;

public enum TerminalType {

    MIURA_M006,

    MIURA_M010,

    COMPUTOP;

    public String getAsString() {
        switch (this) {
            case MIURA_M010:
                return "M010";
            case MIURA_M006:
                return "M006";
            case COMPUTOP:
                return "COMPUTOP";
            default:
                return "";
        }
    }
}
