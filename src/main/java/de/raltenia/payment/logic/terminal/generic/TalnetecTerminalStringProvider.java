/*
 * Implements the Talnetec EMV StringProvider by holding Android Resources and a merchant country
 * supplied at construction; the class declares no methods of its own.
 */
package de.raltenia.payment.logic.terminal.generic;

import android.content.res.Resources;

import de.talnetec.emv.StringProvider;

public class TalnetecTerminalStringProvider implements StringProvider {

    private static final String LOG_TAG = TalnetecTerminalStringProvider.class.getSimpleName();

    private final Resources mResources;

    private String mMerchantCountry;

    public TalnetecTerminalStringProvider(Resources resources, String merchantCountry) {
        mResources = resources;
        mMerchantCountry = merchantCountry;
    }

}
