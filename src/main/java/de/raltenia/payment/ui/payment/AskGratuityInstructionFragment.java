/*
 * Inflates the screen that asks the customer for a gratuity and picks its terminal image from an
 * optional terminal_type argument. Without that argument, the image keeps whatever the layout
 * defines. Card-reader registration comes from the base class.
 */
package de.raltenia.payment.ui.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.talnetec.androidphone.R;

/**
 * A fragment with instructions to ask the customer for a gratuity.
 */
public class AskGratuityInstructionFragment extends CardInstructionFragment {

    private ImageView terminal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ask_gratuity, container, false);
        terminal = (ImageView) view.findViewById(R.id.terminal_img);
        // Both checks are needed, because the arguments bundle can be missing or can lack the key.
        if (getArguments() != null && getArguments().containsKey("terminal_type")) {
            TerminalType terminalType = (TerminalType) getArguments().getSerializable("terminal_type");
            setDefaultTerminalImageForType(terminalType, terminal);
        }
        return view;
    }

}
