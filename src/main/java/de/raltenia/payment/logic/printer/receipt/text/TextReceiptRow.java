package de.raltenia.payment.logic.printer.receipt.text;

/**
 * Class represents single text row of a receipt.
 * It can have different size and can be bold.
 */
public class TextReceiptRow extends ReceiptRow {
    private boolean isBold;
    private PrinterTextSize mTextSize;
    private String mText;

    /**
     * Defaults to normal size and not bold.
     */
    public TextReceiptRow(String text){
        super(ReceiptRow.RowType.TEXT);

        mText = text;
        isBold = false;
        mTextSize = PrinterTextSize.NORMAL;
    }

    public TextReceiptRow(String text, boolean bold, PrinterTextSize size) {
        super(ReceiptRow.RowType.TEXT);

        mText = text;
        isBold = bold;
        mTextSize = size;
    }

    public boolean isBold() {
        return isBold;
    }

    public PrinterTextSize getTextSize() {
        return mTextSize;
    }

    public String getText() {
        return mText;
    }
}
