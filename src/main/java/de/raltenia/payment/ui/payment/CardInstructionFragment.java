package de.raltenia.payment.ui.payment;

import android.widget.ImageView;

import de.talnetec.androidphone.R;

/**
 * Base for instruction screens that show a terminal image. Card reader registration is inherited.
 */
public abstract class CardInstructionFragment extends CardReaderStateListenerFragment {

    /**
     * Returns the image for the given terminal type.
     *
     * @return The image for the terminal type. When the given type is <code>TerminalType.MIURA_M010</code>
     * then the NFC image is returned. For all other types the default terminal image is returned.
     */
    private int getDefaultTerminalImage(TerminalType terminalType) {
        // Only MIURA_M010 gets the NFC image. Any other type, including null, gets cnp_payment.
        return (TerminalType.MIURA_M010 == terminalType) ?
                R.drawable.nfc_payment : R.drawable.cnp_payment;
    }

    /**
     * Set the default image to the given terminal image view. The default image depends on the passed
     * terminal type.
     */
    protected void setDefaultTerminalImageForType(TerminalType terminalType, ImageView terminalImageView) {
        int terminalImage = getDefaultTerminalImage(terminalType);
        terminalImageView.setImageResource(terminalImage);
    }
}
