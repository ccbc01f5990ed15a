/*
 * Maps a card brand, given as an enum or as its name, to the drawable shown in transaction
 * details. Brands without an image get a transparent drawable.
 */
package de.raltenia.payment.util;

import de.raltenia.payment.logic.data.CardBrand;
import de.talnetec.androidphone.R;

public class StaticResourceMatcher {

	public static int getCardBrandImageResource(final CardBrand cardBrand) {
		// A null brand throws NullPointerException, because a switch on an enum dereferences it.
		switch (cardBrand) {
			case MAESTRO:        return R.drawable.transaction_details_maestrocard;
			case MASTERCARD:     return R.drawable.transaction_details_mastercard;
			case VPAY:           return R.drawable.transaction_details_vpay;
			// Visa Electron shares the Visa image.
			case VISA_ELECTRON:
			case VISA:           return R.drawable.transaction_details_visa;
			case DINERS:         return R.drawable.transaction_details_diners;
			case GIROCARD:       return R.drawable.transaction_details_girocard;
			case JCB:            return R.drawable.transaction_details_jcb;
			case AMEX:           return R.drawable.transaction_details_amex;
			default:             return R.drawable.transparent_drawable;
		}
	}
	
	public static int getCardBrandImageResource(final String cardBrandString) {
		// Input is upper-cased with the default locale before it is matched against the enum
		// constant names, so "amex" matches AMEX; unknown names fall to the transparent drawable.
		switch (cardBrandString.toUpperCase()) {
			case "MAESTRO":        return R.drawable.transaction_details_maestrocard;
			case "MASTERCARD":     return R.drawable.transaction_details_mastercard;
			case "VPAY":           return R.drawable.transaction_details_vpay;
			case "VISA_ELECTRON":
			case "VISA":           return R.drawable.transaction_details_visa;
			case "DINERS":         return R.drawable.transaction_details_diners;
			case "GIROCARD":       return R.drawable.transaction_details_girocard;
			case "JCB":            return R.drawable.transaction_details_jcb;
			case "AMEX":           return R.drawable.transaction_details_amex;
			default:               return R.drawable.transparent_drawable;
		}
	}
}
