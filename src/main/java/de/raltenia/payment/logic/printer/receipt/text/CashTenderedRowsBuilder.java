/*
 * Turns the cash handed over and the change returned into separate TextReceiptRow entries, each a
 * key/value line from PrintedTextFormatter at NORMAL size. Amounts are set first, then
 * buildRowsList() is called, and unset amounts produce no row.
 */
package de.raltenia.payment.logic.printer.receipt.text;

import android.content.Context;

import de.talnetec.androidphone.R;

import java.util.ArrayList;
import java.util.List;

class CashTenderedRowsBuilder {

    private PrintedTextFormatter mPrintedTextFormatter;
    private Context mContext;

    private String mAmount;
    private String mChangeAmount;

    public CashTenderedRowsBuilder(Context context, PrintedTextFormatter printedTextFormatter) {
        mContext = context;
        mPrintedTextFormatter = printedTextFormatter;
    }

    public void setCashAmount(String amount) {
        mAmount = amount;
    }

    public void setChangeAmount(String amount) {
        mChangeAmount = amount;
    }

    /**
     * Builds a fresh list on each call, with the amount-given row before the change row. Both rows
     * pass true to TextReceiptRow. The list is empty when neither amount was set.
     */
    public List<TextReceiptRow> buildRowsList() {
        List<TextReceiptRow> rows = new ArrayList<>();
        if (mAmount != null) {
            String cashAmountGivenKey = mContext.getString(R.string.STRING_PRINTER_CASH_AMOUNT_GIVEN);
            String cashAmountGivenRow = mPrintedTextFormatter.createKeyValueRow(cashAmountGivenKey, mAmount).toString();
            rows.add(new TextReceiptRow(cashAmountGivenRow, true, PrinterTextSize.NORMAL));
        }

        if (mChangeAmount != null) {
            String changeAmountKey = mContext.getString(R.string.STRING_PRINTER_CASH_AMOUNT_CHANGE);
            String changeAmountRow = mPrintedTextFormatter.createKeyValueRow(changeAmountKey, mChangeAmount).toString();
            rows.add(new TextReceiptRow(changeAmountRow, true, PrinterTextSize.NORMAL));
        }

        return rows;
    }
}
