/*
 * Maps terminal types and terminal data to drawable resource ids for card reader icons: blue for
 * enabled, grey for disabled, with the M010 model getting the nfc variant in both cases.
 */
package de.raltenia.payment.ui.util;

import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalData;
import de.raltenia.payment.ui.payment.TerminalType;
import de.talnetec.androidphone.R;

public class TerminalItemFactory {

    public static int createEnabledTerminalIcon(TerminalType terminalType) {
        // A null terminalType throws when switched on; every type other than MIURA_M010 gets the
        // same blue icon.
        switch (terminalType) {
            case MIURA_M010:
                return R.drawable.settings_card_readers_nfc_blue;
            default:
                return R.drawable.settings_card_readers_cnp_blue;
        }
    }

    public static int createDisabledTerminalIcon(AdyenTerminalData terminalData) {
        return terminalData.isM010Terminal() ?
            R.drawable.settings_card_readers_nfc_grey :
            R.drawable.settings_card_readers_cnp_grey;
    }

    private TerminalItemFactory() {
    }
}
