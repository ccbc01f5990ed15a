/*
 * Formats Polish amounts with pl-PL number conventions. Bare numbers go through a
 * DefaultCurrencyFormatter created on each call. Symbol and code output both use buildCleanFormat
 * and differ only in the marker text that is appended.
 */
package de.raltenia.payment.commons.locale.currency;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class PolandCurrencyFormatter implements CurrencyFormatter {

    private static final Locale LOCALE = new Locale("pl", "PL");

    @Override
    public String withoutCurrencySymbol(final BigDecimal amount) {
        return new DefaultCurrencyFormatter(LOCALE).withoutCurrencySymbol(amount);
    }

    @Override
    public String withCurrencySymbol(final BigDecimal amount) {
        final DecimalFormat currencyFormat = buildCleanFormat("z\u0142");
        return currencyFormat.format(amount);
    }

    @Override
    public String withCurrencyCode(final BigDecimal amount) {
        final DecimalFormat currencyFormat = buildCleanFormat("PLN");
        return currencyFormat.format(amount);
    }

    /**
     * Overrides the negative affixes and the positive suffix so the marker follows the number
     * after a no-break space and negatives get a plain leading minus: -12.5 prints as -12,50 zł,
     * or as -12,50 PLN with the code.
     */
    private static DecimalFormat buildCleanFormat(final String symbol) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getCurrencyInstance(LOCALE);
        formatter.setNegativePrefix("-");
        formatter.setNegativeSuffix(DefaultCurrencyFormatter.CURRENCY_WHITESPACE + symbol);
        formatter.setPositiveSuffix(DefaultCurrencyFormatter.CURRENCY_WHITESPACE + symbol);
        return formatter;
    }

}
