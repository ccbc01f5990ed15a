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
 * Container containing the card info fields
 * 
 */
class CardDataView extends LinearLayout {

    /**
     * Inflates the card-data layout at construction, so every setter can find its fields straight
     * away.
     */
    public CardDataView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Passing this as root attaches the layout's children directly to this LinearLayout.
        mInflater.inflate(R.layout.receipt_card_data, this);
    }

    public void setPAN(String value) {
        // The label always comes from the string resource; the caller supplies only the value.
        String label = getContext().getString(R.string.STRING_PRINTER_PAN);
        setTextView(R.id.receipt_masked_pan_label, label);
        setTextView(R.id.receipt_masked_pan_value, value);
    }

    public void setAID(String label, String value) {
        setTextView(R.id.receipt_application_identifier_label, label);
        setTextView(R.id.receipt_application_identifier_value, value);
    }

    /**
     * Sets POS entry mode, labelled with the card authorization response.
     * 
     * @param authCode card authorization code
     * @param value POS entry mode value
     */
    public void setPOSEntryMode(String authCode, String value) {
        // The template is filled with authCode. ImageReceipt passes an empty string, never null,
        // when there is no code.
        String template = getContext().getString(R.string.STRING_PRINTER_TRANSACTION_RESPONSE);
        String label = PrinterStringsUtil.formatString(template, authCode);
        setTextView(R.id.receipt_pos_entry_mode_label, label);
        setTextView(R.id.receipt_pos_entry_mode_value, value);
    }

    public void setPANSequence(String value) {
        String label = getContext().getString(R.string.STRING_PRINTER_SQUENCE_NUMBER);
        setTextView(R.id.receipt_card_sequence_number_label, label);
        setTextView(R.id.receipt_card_sequence_number_value, value);
    }

    /**
     * @param value the text for the textview
     * @param viewId the id of the textview that needs to be updated
     */
    private void setTextView(int viewId, String value) {
        // Throws NullPointerException if viewId is not in the inflated layout. Fields never set
        // keep the visibility the layout gives them.
        TextView textView = (TextView) findViewById(viewId);
        textView.setText(value);
        textView.setVisibility(View.VISIBLE);
    }

}
