/*
 * Builds the receipt block for cash payments: the amount the customer handed over and, optionally,
 * the change. Each setter writes its amount into a value text view of the inflated layout and
 * makes that view visible together with its matching label.
 */
package de.raltenia.payment.logic.printer.receipt.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talnetec.androidphone.R;

/**
 * Container for cash tendered and change.
 * 
 */
class CashTenderedView extends LinearLayout {

    public CashTenderedView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Inflates the layout straight into this view, so the setters can look up its text views with
     * this view's own findViewById; the constructor runs it before any setter can be called.
     */
    private void initViews(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.receipt_cash_tendered, this);
    }

    public void setCashAmount(String amount) {
        setTextView(R.id.receipt_cash_amount_given_value, amount);
        // The label keeps the text it was inflated with; only its visibility changes, so a label
        // shows up together with the value it belongs to.
        findViewById(R.id.receipt_cash_amount_given_label).setVisibility(View.VISIBLE);
    }

    public void setChangeAmount(String amount) {
        setTextView(R.id.receipt_cash_amount_change_value, amount);
        findViewById(R.id.receipt_cash_amount_change_label).setVisibility(View.VISIBLE);
    }

    /**
     * @param value the text for the textview
     * @param viewId the id of the textview that needs to be updated
     */
    private void setTextView(int viewId, String value) {
        // The id must belong to a TextView inside the inflated layout, otherwise findViewById
        // returns null and setText throws.
        TextView textView = (TextView) findViewById(viewId);
        textView.setText(value);
        textView.setVisibility(View.VISIBLE);
    }
}
