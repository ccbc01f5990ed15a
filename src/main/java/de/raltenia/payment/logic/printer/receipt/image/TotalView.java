/*
 * Builds the totals block of the receipt. The gross total always carries a label taken from
 * resources, while the sale, surcharge and tip lines carry labels supplied by the caller.
 * ImageReceipt always sets the total and sets each optional line only when both its label and
 * value are given. Each setter writes its text and makes that single field visible.
 */
package de.raltenia.payment.logic.printer.receipt.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talnetec.androidphone.R;

/**
 * 
 * The view displaying the total part of the receipt containing total, sale, surcharge and tip labels/values
 */
class TotalView extends LinearLayout {

    public TotalView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.receipt_total_data, this);
    }

    /**
     * Unlike the other rows, the total's label comes from string resources and is set here
     * together with the value.
     */
    public void setTotalPrice(String price) {
        String label = getContext().getString(R.string.STRING_PRINTER_TOTAL);
        setTextView(R.id.receipt_gross_total_value, price);
        setTextView(R.id.receipt_gross_total_label, label);
    }

    /**
     * Label and value are separate setters, so a caller must call both to show a complete line;
     * ImageReceipt always calls them as a pair.
     */
    public void setSurchargeLabel(String surchargeLabel) {
        setTextView(R.id.receipt_surcharge_label, surchargeLabel);
    }

    public void setSurchargeValue(String surcharge) {
        setTextView(R.id.receipt_surcharge_value, surcharge);
    }

    public void setTipLabel(String tipLabel) {
        setTextView(R.id.receipt_tip_label, tipLabel);
    }

    public void setTipValue(String tip) {
        setTextView(R.id.receipt_tip_value, tip);
    }

    public void setSaleLabel(String saleLabel) {
        setTextView(R.id.receipt_sale_label, saleLabel);
    }

    public void setSaleValue(String sale) {
        setTextView(R.id.receipt_sale_value, sale);
    }

    /**
     * @param value the text for the textview
     * @param viewId the id of the textview that needs to be updated
     */
    private void setTextView(int viewId, String value) {
        // The id must name a TextView in the inflated layout; a field that is never set keeps the
        // visibility it was inflated with.
        TextView textView = (TextView) findViewById(viewId);
        textView.setText(value);
        textView.setVisibility(View.VISIBLE);
    }
}
