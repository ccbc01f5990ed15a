/*
 * Categories of print failure carried by PrintException, which defaults to GENERIC.
 */
package de.raltenia.payment.logic.printer;

public enum PrintErrorType {
    GENERIC,
    CONNECTION_FAILURE,
    COVER_OPEN,
    OUT_OF_PAPER;
}
