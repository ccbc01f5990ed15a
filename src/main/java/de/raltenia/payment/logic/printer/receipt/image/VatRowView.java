package de.raltenia.payment.logic.printer.receipt.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talnetec.androidphone.R;

/**
 * 
 * This class is responsible for displaying a row of vat data in four columns
 *
 */
class VatRowView extends LinearLayout {

    /**
     * Inflates the four-column layout at construction. ImageReceipt.addVatRow always sets all four
     * columns.
     */
    public VatRowView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Passing this as root attaches the layout's children directly to this view.
        mInflater.inflate(R.layout.receipt_vat_row, this);
    }

    public void setColumn1(String label) {
        setTextView(R.id.column1, label);
    }

    public void setColumn2(String label) {
        setTextView(R.id.column2, label);
    }

    public void setColumn3(String label) {
        setTextView(R.id.column3, label);
    }

    public void setColumn4(String label) {
        setTextView(R.id.column4, label);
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
