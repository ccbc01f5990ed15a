/*
 * Contract for formatting a major-unit decimal amount as a bare number, with its currency symbol,
 * or with its currency code.
 */
package de.raltenia.payment.commons.locale.currency;

import java.math.BigDecimal;

public interface CurrencyFormatter {

    String withoutCurrencySymbol(BigDecimal amount);

    String withCurrencySymbol(BigDecimal amount);

    String withCurrencyCode(BigDecimal amount);

}
