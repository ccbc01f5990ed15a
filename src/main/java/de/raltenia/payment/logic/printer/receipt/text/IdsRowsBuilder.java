/*
 * Gathers the identifiers printed on a receipt, namely merchant, transaction, order, receipt,
 * terminal and staff ids, and renders the non-null ones as key/value rows in one StringBuilder.
 * The setters may be called in any order before build(), which alone fixes the print order.
 */
package de.raltenia.payment.logic.printer.receipt.text;

import android.content.Context;

import de.raltenia.payment.logic.printer.PrinterStringsUtil;
import de.talnetec.androidphone.R;

class IdsRowsBuilder {

    private Context mContext;
    private PrintedTextFormatter mPrintedTextFormatter;

    private String mStarredMerchantId;
    private String mTransactionIdLabel;
    private String mTransactionId;
    private String mExternalId;
    private String mReceiptId;
    private String mTerminalId;
    private String mSubaccountId;

    public IdsRowsBuilder(Context context, PrintedTextFormatter printedTextFormatter) {
        mContext = context;
        mPrintedTextFormatter = printedTextFormatter;
    }

    public StringBuilder build() {
        StringBuilder row = new StringBuilder();

        if (mStarredMerchantId != null) {
            String merchantNumberKey = mContext.getString(R.string.STRING_PRINTER_MERCHANT_NUMBER);
            row.append(mPrintedTextFormatter.createKeyValueRow(merchantNumberKey, mStarredMerchantId));
        }

        // This row takes its key from a caller-supplied label rather than a string resource, so it
        // needs both setTransactionIdLabel and setTransactionId, and either one missing drops the
        // row.
        if (mTransactionIdLabel != null && mTransactionId != null) {
            row.append(mPrintedTextFormatter.createKeyValueRow(mTransactionIdLabel, mTransactionId));
        }

        if (mExternalId != null) {
            String externalIdKey = mContext.getString(R.string.STRING_PRINTER_ORDER_ID);
            row.append(mPrintedTextFormatter.createKeyValueRow(externalIdKey, mExternalId));
        }

        if (mReceiptId != null) {
            String receiptIdKey = mContext.getString(R.string.STRING_PRINTER_RECEIPT_NUMBER);
            row.append(mPrintedTextFormatter.createKeyValueRow(receiptIdKey, mReceiptId));
        }

        if (mTerminalId != null) {
            String terminalIdKey = mContext.getString(R.string.STRING_PRINTER_TERMINAL_ID);
            row.append(mPrintedTextFormatter.createKeyValueRow(terminalIdKey, mTerminalId));
        }
        // The subaccount id is printed under the staff string resource.
        if (mSubaccountId != null) {
            String subaccountIdKey = mContext.getString(R.string.STRING_PRINTER_STAFF);
            row.append(mPrintedTextFormatter.createKeyValueRow(subaccountIdKey, mSubaccountId));
        }

        return row;
    }

    public void setMerchantId(String merchantId) {
        // The merchant id is stored already passed through PrinterStringsUtil.getStarredString
        // with a length of at least 5, so a 3-character id gives 5 and an 8-character id gives 8.
        // A null merchantId throws NullPointerException here because length() is called on it.
        mStarredMerchantId = PrinterStringsUtil.getStarredString(merchantId, Math.max(merchantId.length(), 5));
    }

    public void setTransactionIdLabel(String transactionIdLabel) {
        mTransactionIdLabel = transactionIdLabel;
    }

    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }

    public void setExternalId(String orderId) {
        mExternalId = orderId;
    }

    public void setReceiptId(String receiptId) {
        mReceiptId = receiptId;
    }

    public void setTerminalId(String terminalId) {
        mTerminalId = terminalId;
    }

    public void setSubaccountId(String id) {
        mSubaccountId = id;
    }
}
