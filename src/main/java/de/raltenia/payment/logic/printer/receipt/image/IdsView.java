/*
 * Builds the bottom block of the receipt, which holds the merchant, transaction, terminal,
 * receipt, staff and order ids. Each setter writes a value and makes it visible. Most setters also
 * take the label text from string resources; the transaction id label is the exception and comes
 * from the caller. The merchant id goes through PrinterStringsUtil.getStarredString before it is
 * shown. Fields that are never set keep the visibility they were inflated with.
 */
package de.raltenia.payment.logic.printer.receipt.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.raltenia.payment.logic.printer.PrinterStringsUtil;
import de.talnetec.androidphone.R;

/**
 * 
 * Container view for the bottom part of the receipt containing merchant id and transaction ids
 * 
 */
class IdsView extends LinearLayout {

    public IdsView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.receipt_transaction_ids, this);
    }

    public void setMerchantId(String merchantId) {
        // The length passed in is the larger of the id's length and 5, so "1234" asks for 5 and
        // "1234567" asks for 7. The id must not be null, because length() is called on it.
        merchantId = PrinterStringsUtil.getStarredString(merchantId, Math.max(merchantId.length(), 5));
        setTextView(R.id.receipt_merchant_id_value, merchantId);
        String label = getContext().getString(R.string.STRING_PRINTER_MERCHANT_NUMBER);
        setTextView(R.id.receipt_merchant_id_label, label);
    }

    /**
     * This label is supplied by the caller rather than read from resources, and it is set
     * separately from its value.
     */
    public void setTransactionIdLabel(String transactionIdLabel) {
        setTextView(R.id.transaction_stub_label, transactionIdLabel);
    }

    /**
     * Only the value is set here. ImageReceipt calls this and setTransactionIdLabel independently,
     * each only when its argument is non-null, so a value can appear without its label.
     */
    public void setTransactionId(String transactionId) {
        setTextView(R.id.transaction_stub_value, transactionId);
    }

    public void setExternalId(String orderId) {
        setTextView(R.id.receipt_order_id_value, orderId);
        String orderIdLabel = getContext().getString(R.string.STRING_PRINTER_ORDER_ID);
        setTextView(R.id.receipt_order_id_label, orderIdLabel);
    }

    public void setReceiptId(String receiptId) {
        setTextView(R.id.receipt_number_value, receiptId);
        String receiptIdLabel = getContext().getString(R.string.STRING_PRINTER_RECEIPT_NUMBER);
        setTextView(R.id.receipt_number_label, receiptIdLabel);
    }

    public void setTerminalId(String terminalId) {
        setTextView(R.id.receipt_terminal_id_value, terminalId);
        String label = getContext().getString(R.string.STRING_PRINTER_TERMINAL_ID);
        setTextView(R.id.receipt_terminal_id_label, label);
    }

    public void setSubaccountId(String id) {
        setTextView(R.id.receipt_staff_id_value, id);
        String label = getContext().getString(R.string.STRING_PRINTER_STAFF);
        setTextView(R.id.receipt_staff_id_label, label);
    }

    /**
     * @param value the text for the textview
     * @param viewId the id of the textview that needs to be updated
     */
    private void setTextView(int viewId, String value) {
        // The id must name a TextView in the inflated layout; setting the text and the visibility
        // together means a field shows only once it has been filled.
        TextView textView = (TextView) findViewById(viewId);
        textView.setText(value);
        textView.setVisibility(View.VISIBLE);
    }

}
