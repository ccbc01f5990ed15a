package de.raltenia.payment.logic.printer.receipt.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.talnetec.androidphone.R;

/**
 * This class is responsible for displaying a row consisting of a label and a value
 * 
 */
class SimpleReceiptRowView extends RelativeLayout {

    /**
     * A RelativeLayout, unlike the other rows. Positioning comes from the receipt_row layout.
     */
    public SimpleReceiptRowView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Passing this as root attaches the layout's children directly to this view.
        mInflater.inflate(R.layout.receipt_row, this);
    }

    public void setLabel(String label) {
        setTextView(R.id.receipt_label, label);
    }

    public void setValue(String value) {
        setTextView(R.id.receipt_value, value);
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
