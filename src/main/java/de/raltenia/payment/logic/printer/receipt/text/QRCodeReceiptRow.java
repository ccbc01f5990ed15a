/*
 * Receipt row carrying a text string, tagged RowType.QR_CODE so consumers can tell it apart from
 * text rows.
 */
package de.raltenia.payment.logic.printer.receipt.text;

public class QRCodeReceiptRow extends ReceiptRow {

    private String mText;

    public QRCodeReceiptRow(String text) {
        super(RowType.QR_CODE);
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
