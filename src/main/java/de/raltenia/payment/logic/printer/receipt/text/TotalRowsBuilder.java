/*
 * Collects label and value strings for the sale, surcharge and tip lines plus a total amount, then
 * turns them into key-value text rows. The setters may be called in any order and any number of
 * times before build, since each one only stores its argument. build reads the stored fields
 * without clearing them, so repeated calls return equal row lists.
 */
package de.raltenia.payment.logic.printer.receipt.text;

import android.content.Context;

import de.talnetec.androidphone.R;

import java.util.ArrayList;
import java.util.List;

class TotalRowsBuilder {
    private Context mContext;
    private PrintedTextFormatter mPrintedTextFormatter;
    private String mTotal;
    private String mSaleLabel;
    private String mSaleValue;
    private String mSurchargeLabel;
    private String mSurchargeValue;
    private String mTipLabel;
    private String mTipValue;

    public TotalRowsBuilder(Context context, PrintedTextFormatter formatter) {
        mContext = context;
        mPrintedTextFormatter = formatter;
    }

    public void setTotalPrice(String valueOfTotalPrice) {
        mTotal = valueOfTotalPrice;
    }

    public void setSurchargeLabel(String label) {
        mSurchargeLabel = label;
    }

    public void setSurchargeValue(String value) {
        mSurchargeValue = value;
    }

    public void setSaleLabel(String label) {
        mSaleLabel = label;
    }

    public void setSaleValue(String value) {
        mSaleValue = value;
    }

    public void setTipLabel(String label) {
        mTipLabel = label;
    }

    public void setTipValue(String value) {
        mTipValue = value;
    }

    /**
     * Rows come out in a fixed order: sale, surcharge, tip, then total. A pair is emitted only
     * when both its label and its value are non-null, so setting just one of them drops that line.
     */
    public List<TextReceiptRow> build() {
        List<TextReceiptRow> rowsList = new ArrayList<TextReceiptRow>();

        if(mSaleValue != null && mSaleLabel != null) {
            String valuesLine = mPrintedTextFormatter.createKeyValueRow(mSaleLabel, mSaleValue).toString();
            rowsList.add(new TextReceiptRow(valuesLine));
        }

        if(mSurchargeValue != null && mSurchargeLabel != null) {
            String valuesLine = mPrintedTextFormatter.createKeyValueRow(mSurchargeLabel, mSurchargeValue).toString();
            rowsList.add(new TextReceiptRow(valuesLine));
        }

        if(mTipValue != null && mTipLabel != null) {
            String valuesLine = mPrintedTextFormatter.createKeyValueRow(mTipLabel, mTipValue).toString();
            rowsList.add(new TextReceiptRow(valuesLine));
        }

        // The total needs only its value, because its label is the localized string resource. It
        // is the only row made bold, at normal size.
        if (mTotal != null) {
            String total = mContext.getString(R.string.STRING_PRINTER_TOTAL);
            String totalRow = mPrintedTextFormatter.createKeyValueRow(total, mTotal).toString();
            rowsList.add(new TextReceiptRow(totalRow, true, PrinterTextSize.NORMAL));
        }

        return rowsList;
    }
}
