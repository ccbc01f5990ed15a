/*
 * Collects a payment's card details through setters and renders them as key/value text rows via
 * the shared PrintedTextFormatter. build() writes them in a fixed order: entry mode, PAN sequence,
 * masked PAN, then AID. Any row whose values were not set is left out.
 */
package de.raltenia.payment.logic.printer.receipt.text;

import android.content.Context;

import de.raltenia.payment.logic.printer.PrinterStringsUtil;
import de.talnetec.androidphone.R;

class CardDataRowsBuilder {

    private PrintedTextFormatter mPrintedTextFormatter;
    private Context mContext;

    private String mMaskedPan;
    private String mPosEntryModeLabel;
    private String mPosEntryMode;
    private String mAid;
    private String mAidLabel;
    private String mPanSequence;

    public CardDataRowsBuilder(Context context, PrintedTextFormatter printedTextFormatter) {
        mContext = context;
        mPrintedTextFormatter = printedTextFormatter;
    }

    public void setPAN(String maskedPAN) {
        mMaskedPan = maskedPAN;
    }

    public void setAID(String aidLabel, String aid) {
        mAidLabel = aidLabel;
        mAid = aid;
    }

    public void setPOSEntryMode(String posEntryCode, String posEntryMode) {
        // The key for the entry-mode row is made by passing posEntryCode to
        // PrinterStringsUtil.formatString with the STRING_PRINTER_TRANSACTION_RESPONSE resource,
        // and posEntryMode becomes the value.
        mPosEntryModeLabel = PrinterStringsUtil.formatString(mContext.getString(R.string.STRING_PRINTER_TRANSACTION_RESPONSE), posEntryCode);
        mPosEntryMode = posEntryMode;
    }

    public void setPANSequence(String panSequence) {
        mPanSequence = panSequence;
    }

    /**
     * Returns one StringBuilder with each row already ended by a newline from createRow, or an
     * empty builder when nothing was set.
     */
    public StringBuilder build() {
        StringBuilder row = new StringBuilder();

        if (mPosEntryMode != null && mPosEntryModeLabel != null) {
            row.append(mPrintedTextFormatter.createKeyValueRow(mPosEntryModeLabel, mPosEntryMode));
        }

        if (mPanSequence != null) {
            String sequenceKey = mContext.getString(R.string.STRING_PRINTER_SQUENCE_NUMBER);
            row.append(mPrintedTextFormatter.createKeyValueRow(sequenceKey, mPanSequence));
        }

        // Unlike the other rows, the PAN row is also skipped for an empty string, not only for
        // null.
        if (mMaskedPan != null && !mMaskedPan.isEmpty()) {
            String panKey = mContext.getString(R.string.STRING_PRINTER_PAN);
            row.append(mPrintedTextFormatter.createKeyValueRow(panKey, mMaskedPan));
        }

        if (mAid != null && mAidLabel != null) {
            row.append(mPrintedTextFormatter.createKeyValueRow(mAidLabel, mAid));
        }

        return row;
    }
}
