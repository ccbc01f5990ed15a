/*
 * Text sizes a TextReceiptRow can carry; the cash rows use NORMAL.
 */
package de.raltenia.payment.logic.printer.receipt.text;

public enum PrinterTextSize {
    NORMAL,
    NORMAL_DOUBLE,
    NORMAL_TRIPLE;
}
