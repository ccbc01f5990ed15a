/*
 * Builds a MerchantProduct whose minimum payment amount depends on the card reader type and whose
 * maximum is fixed at 999999.
 */
package de.raltenia.payment.util;

import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.data.merchant.MerchantProduct;

public class WorkflowWorkarounds {
	/**
	 * @return The maximal payment amount.
	 */
	private static final long getMaximumPaymentAmount() {
		return 999999L;
	}
	
	public static final MerchantProduct getMerchantProduct(CardReaderType readerType) {		
		final long total               = getMinimalPaymentAmount(readerType);
		final long required_maximum    = getMaximumPaymentAmount();
		return new MerchantProduct(total, required_maximum, readerType);
	}
	
	private static final long getMinimalPaymentAmount(CardReaderType type) {
        // Cash PSP readers get a minimum of 1, and every other type gets 100.
        return (CardReaderType.CASH_PSP == type) ? 1L : 100;
    }
}
