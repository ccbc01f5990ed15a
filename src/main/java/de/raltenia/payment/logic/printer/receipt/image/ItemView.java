/*
 * Builds one product line of the receipt from an inflated layout with description, amount, total
 * and VAT label fields. ImageReceipt calls these setters for both normal and voided products, and
 * each setter writes its text and makes that field visible.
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
 * Container for displaying a product
 */
class ItemView extends LinearLayout {

    public ItemView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Inflates the product layout into this view itself, so the setters find its text views
     * through this view's own findViewById.
     */
    private void initViews(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.receipt_printed_product_variant, this);
    }

    public void setDescription(String description) {
        setTextView(R.id.description_textView, description);
    }

    public void setAmount(String amount) {
        setTextView(R.id.amount_textView, amount);
    }

    public void setTotalPrice(String price) {
        setTextView(R.id.total_textView, price);
    }

    public void setVatLabel(String vat) {
        setTextView(R.id.tax_label_view, vat);
    }

    /**
     * @param value the text for the textview
     * @param viewId the id of the textview that needs to be updated
     */
    private void setTextView(int viewId, String value) {
        // The id must name a TextView in the inflated layout, otherwise setText fails on null;
        // making the field visible means a field left unset keeps its inflated visibility.
        TextView textView = (TextView) findViewById(viewId);
        textView.setText(value);
        textView.setVisibility(View.VISIBLE);
    }

}
