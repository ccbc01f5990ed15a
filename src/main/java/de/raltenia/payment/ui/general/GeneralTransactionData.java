/*
 * Inflates the transaction-data layout into this LinearLayout and provides setters that fill its
 * child views. Each setter looks its views up by id on every call and sets text or images.
 * setMerchantData, setPspData and setTransactionType also make their sections visible, so those
 * parts keep the visibility the layout declares until the matching setter is called.
 */
package de.raltenia.payment.ui.general;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talnetec.androidphone.R;

/**
 * This layout is used to show transaction information data.
 * Every screen using it needs to populate the UI components appropiatelly,
 * this is why the setters are defined here.
 */
public class GeneralTransactionData extends LinearLayout {


    public GeneralTransactionData(Context context) {
        super(context);
        // In the layout editor preview no children are inflated.
        if (!isInEditMode()) {
            initialize(context);
        }
    }

    public GeneralTransactionData(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initialize(context);
        }
    }

    private void initialize(Context context) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated views directly under this layout, where the setters'
        // findViewById calls reach them.
        inflater.inflate(R.layout.general_transaction_data, this, true);
    }

    public void setMerchantData(String merchantName, String companyName) {
        TextView merchant = (TextView) findViewById(R.id.account_name);
        merchant.setText(merchantName);
        TextView company = (TextView) findViewById(R.id.account_company);
        company.setText(companyName);

        // The merchant block is made visible only here.
        findViewById(R.id.merchant_container).setVisibility(View.VISIBLE);
    }

    public void setTransactionDate(String date) {
        TextView transactionDate = (TextView) findViewById(R.id.transaction_date);
        transactionDate.setText(date);
    }

    public void setPspData(int imageResource, String pspData) {
        ImageView pspImage = (ImageView) findViewById(R.id.psp_image);
        pspImage.setImageResource(imageResource);
        // Both the image and the text are made visible here.
        pspImage.setVisibility(View.VISIBLE);

        TextView psp = (TextView) findViewById(R.id.psp_data);
        psp.setText(pspData);
        psp.setVisibility(View.VISIBLE);
    }

    public void setTransactionId(String transactionId) {
        TextView txStub = (TextView) findViewById(R.id.transaction_stub);
        txStub.setText(transactionId);
    }

    public void setPaymentId(String paymentId) {
        TextView paymentStub = (TextView) findViewById(R.id.payment_stub);
        paymentStub.setText(paymentId);
    }

    /**
     * Takes the text first and the image second, the reverse order of setPspData; pspData here
     * holds the transaction type text.
     */
    public void setTransactionType(String pspData, int imageResource) {
        findViewById(R.id.transaction_type_data_container).setVisibility(View.VISIBLE);

        ImageView transactionTypeImage = (ImageView) findViewById(R.id.transaction_type_image);
        transactionTypeImage.setImageResource(imageResource);

        TextView transactionType = (TextView) findViewById(R.id.transaction_type_data);
        transactionType.setText(pspData);
    }
}
