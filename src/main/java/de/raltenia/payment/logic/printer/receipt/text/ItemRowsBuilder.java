/*
 * Renders one item as up to two lines. The description, if set, is left-aligned across the whole
 * row. Amount, total price and VAT label then follow in three columns whose widths come from
 * PrintedTextFormatter.getPercentagesFor3Columns.
 */
package de.raltenia.payment.logic.printer.receipt.text;

import java.util.ArrayList;
import java.util.List;

class ItemRowsBuilder {

    private PrintedTextFormatter mPrintedTextFormatter;

    private String mDescription;
    private String mAmount;
    private String mTotalPrice;
    private String mVatLabel;

    public ItemRowsBuilder(PrintedTextFormatter printedTextFormatter) {
        mPrintedTextFormatter = printedTextFormatter;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setAmount(String amount) {
        mAmount = amount;
    }

    public void setTotalPrice(String totalPrice) {
        mTotalPrice = totalPrice;
    }

    public void setVatLabel(String vatLabel) {
        mVatLabel = vatLabel;
    }

    public StringBuilder build() {
        StringBuilder rows = new StringBuilder();
        appendDescriptionRow(rows);
        appendAmountAndTotalPriceRow(rows);
        return rows;
    }

    private void appendDescriptionRow(StringBuilder rows) {
        if (mDescription != null) {
            rows.append(mPrintedTextFormatter.createRowWithLeftAlignedText(mDescription));
        }
    }

    /**
     * Unlike the description, this row is always written, so amount, total price and VAT label
     * must all be set before build(). getPercentagesFor3Columns calls length() on each of them and
     * throws NullPointerException on null.
     */
    private void appendAmountAndTotalPriceRow(StringBuilder rows) {
        List<Integer> percentages = mPrintedTextFormatter.getPercentagesFor3Columns(mAmount, mTotalPrice, mVatLabel);
        List<String> words = new ArrayList<>();
        words.add(mAmount);
        words.add(mTotalPrice);
        words.add(mVatLabel);
        rows.append(mPrintedTextFormatter.createRow(words, percentages));
    }
}
