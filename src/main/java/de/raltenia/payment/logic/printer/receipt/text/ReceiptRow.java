/*
 * Base receipt row holding only its RowType, fixed at construction, which tells text rows apart
 * from QR code rows.
 */
package de.raltenia.payment.logic.printer.receipt.text;

public class ReceiptRow {

    private RowType mType;

    public ReceiptRow(RowType type) {
        mType = type;
    }

    public RowType getType() {
        return mType;
    }

    public enum RowType {
        TEXT,
        QR_CODE
    }

}
