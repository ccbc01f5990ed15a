package de.raltenia.payment.commons;

import java.math.BigDecimal;

public class AmountFormatHelper {
	
	/**
	 * Formats the given amount by pow(10,-2) and returns the result as a plain
	 * string
	 * 
	 * @param amount
	 * @return the formatted amount
	 */
	public static String formatAmountWithTwoDecimals(Long amount) {
		// Null gives null. The value moves two places left, so 1234 becomes "12.34", 5 becomes
		// "0.05" and -150 becomes "-1.50".
		String result = null;
		if (amount != null) {
			BigDecimal value = new BigDecimal(amount);
			value = value.movePointLeft(2);
			result = value.toPlainString();
		}

		return result;
	}

    private AmountFormatHelper() {

    }
}
