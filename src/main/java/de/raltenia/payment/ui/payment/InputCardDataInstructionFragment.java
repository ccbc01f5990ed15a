/*
 * Shows the card data entry instructions, drawing the terminal's confirm button image inline in
 * the confirm text for both the card number and expiry lines.
 */
package de.raltenia.payment.ui.payment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.talnetec.androidphone.R;

/**
 * Instructions for entering and confirming card data on the terminal.
 */
public class InputCardDataInstructionFragment extends CardInstructionFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.input_card_data_instruction, container, false);

        TextView confirmCard = (TextView) v.findViewById(R.id.confirm_card_number);

        TextView confirmExpiry = (TextView) v.findViewById(R.id.confirm_expiration);

        // A single spannable is built and set on both text views.
        SpannableStringBuilder text = getTextWithImage(getString(R.string.mke_confirm));

        confirmCard.setText(text);
        confirmExpiry.setText(text);

        return v;
    }

    /**
     * Replaces the "%%OK%%" placeholder in the text with the terminal confirm button image.
     */
    private SpannableStringBuilder getTextWithImage(String text) {
        // Only the first occurrence of the placeholder is replaced; if it is missing, the text
        // stays plain.
        int indexOK = text.indexOf("%%OK%%");
        SpannableStringBuilder sb = new SpannableStringBuilder(text);

        if (indexOK > -1) {
            int length = "%%OK%%".length();

            ImageSpan is = new ImageSpan(getActivity(), R.drawable.terminal_confirm_button,
                DynamicDrawableSpan.ALIGN_BASELINE);

            // The span covers exactly the placeholder characters, so the image is drawn in their
            // place while the underlying text stays unchanged.
            sb.setSpan(is, indexOK, indexOK + length, 0);
        }

        return sb;
    }
}
