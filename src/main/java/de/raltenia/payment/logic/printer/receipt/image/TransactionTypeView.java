package de.raltenia.payment.logic.printer.receipt.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talnetec.androidphone.R;

/**
 * 
 * The view displaying the top part of the receipt containing the information about the type of transaction
 *
 */
class TransactionTypeView extends LinearLayout {

    /**
     * Inflates the transaction-type layout at construction, so all setters can find their fields.
     */
    public TransactionTypeView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Passing this as root attaches the layout's children directly to this view.
        mInflater.inflate(R.layout.receipt_transaction_type, this);
    }

    public void setTransactionType(String type) {
        setTextView(R.id.receipt_transaction_type, type);
    }

    public void setPaymentType(String type) {
        setTextView(R.id.receipt_transaction_payment_type, type);
    }

    public void setCardScheme(String value) {
        // The card scheme and CVM are optional. ImageReceipt sets them only when non-null.
        setTextView(R.id.receipt_card_scheme, value);
    }

    public void setTotal(String value) {
        setTextView(R.id.receipt_total, value);
    }

    public void setCVM(String value) {
        setTextView(R.id.receipt_cvm, value);
    }

    /**
     * @param value the text for the textview
     * @param viewId the id of the textview that needs to be updated
     */
    private void setTextView(int viewId, String value) {
        // Throws NullPointerException if viewId is not in the layout. Fields never set keep the
        // layout's visibility.
        TextView textView = (TextView) findViewById(viewId);
        textView.setText(value);
        textView.setVisibility(View.VISIBLE);
    }
}
