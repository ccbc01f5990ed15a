/*
 * Builds the merchant header of the receipt: name, street, and city with zip code, each in its own
 * text view of an inflated layout. ImageReceipt calls all three setters, and each writes its text
 * and makes that field visible.
 */
package de.raltenia.payment.logic.printer.receipt.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talnetec.androidphone.R;

/**
 * Container view containing merchant data.
 * 
 */
class MerchantDataView extends LinearLayout {

    public MerchantDataView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Inflates the merchant layout into this view itself, so the setters can find its fields with
     * this view's findViewById.
     */
    private void initViews(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.receipt_merchant_data, this);
    }

    public void setMerchantName(String merchantName) {
        setTextView(R.id.receipt_merchant_name, merchantName);
    }

    public void setMerchantStreet(String street) {
        setTextView(R.id.receipt_merchant_street, street);
    }

    public void setMerchantCityZipCode(String cityZipCode) {
        setTextView(R.id.receipt_merchant_city, cityZipCode);
    }

    /**
     * @param value the text for the textview
     * @param viewId the id of the textview that needs to be updated
     */
    private void setTextView(int viewId, String value) {
        // The id must name a TextView in the inflated layout; setting the text and making the view
        // visible are always done together.
        TextView textView = (TextView) findViewById(viewId);
        textView.setText(value);
        textView.setVisibility(View.VISIBLE);
    }

}
