/*
 * Formats four column strings into one row by passing them, together with a fixed list of
 * percentages, to the formatter's createRow. Columns not set stay as empty strings, so build never
 * passes null text.
 */
package de.raltenia.payment.logic.printer.receipt.text;

import java.util.ArrayList;
import java.util.List;

class VatRowBuilder {
    private PrintedTextFormatter mPrintedTextFormatter;
    private List<Integer> mPercentages;
    private String mColumn1;
    private String mColumn2;
    private String mColumn3;
    private String mColumn4;

    public VatRowBuilder(PrintedTextFormatter printedTextFormatter) {
        mPrintedTextFormatter = printedTextFormatter;
        mColumn1 = "";
        mColumn2 = "";
        mColumn3 = "";
        mColumn4 = "";

        // One entry per column, in column order, adding up to 100. The list must keep the same
        // length as the four-entry word list built in build.
        mPercentages = new ArrayList<Integer>();
        mPercentages.add(31);
        mPercentages.add(23);
        mPercentages.add(23);
        mPercentages.add(23);
    }

    public void setColumn1(String text) {
        mColumn1 = text;
    }

    public void setColumn2(String text) {
        mColumn2 = text;
    }

    public void setColumn3(String text) {
        mColumn3 = text;
    }

    public void setColumn4(String text) {
        mColumn4 = text;
    }

    public StringBuilder build() {
        List<String> words = new ArrayList<String>();
        words.add(mColumn1);
        words.add(mColumn2);
        words.add(mColumn3);
        words.add(mColumn4);

        return mPrintedTextFormatter.createRow(words, mPercentages);
    }
}
