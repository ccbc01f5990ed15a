/*
 * Formats British amounts under en-GB, placing the minus sign after the currency marker rather
 * than before it. Bare numbers are delegated to a DefaultCurrencyFormatter. Symbol and code output
 * each build a new currency format on every call and override only its negative prefix.
 */
package de.raltenia.payment.commons.locale.currency;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class GreatBritainCurrencyFormatter implements CurrencyFormatter {

    private static final Locale LOCALE = new Locale("en", "GB");
    private final DefaultCurrencyFormatter mFormatter = new DefaultCurrencyFormatter(LOCALE);

    @Override
    public String withoutCurrencySymbol(final BigDecimal amount) {
        return mFormatter.withoutCurrencySymbol(amount);
    }

    @Override
    public String withCurrencySymbol(final BigDecimal amount) {
        final DecimalFormat formatter = (DecimalFormat) NumberFormat.getCurrencyInstance(LOCALE);
        final String symbol = formatter.getCurrency().getSymbol();
        // Moves the sign behind the symbol, so -12.5 prints as £-12.50, while positive values keep
        // the locale prefix and print as £12.50.
        formatter.setNegativePrefix(symbol + "-");
        return formatter.format(amount);
    }

    @Override
    public String withCurrencyCode(final BigDecimal amount) {
        final DecimalFormatSymbols symbols = new DecimalFormatSymbols(LOCALE);
        final Currency currency = symbols.getCurrency();
        // The no-break space separates the code from the digits because the symbol sits directly
        // before the number: 12.5 prints as GBP 12.50 and -12.5 as GBP -12.50.
        final String currencyCode = currency.getCurrencyCode() + DefaultCurrencyFormatter.CURRENCY_WHITESPACE;
        symbols.setCurrencySymbol(currencyCode);

        final DecimalFormat formatter = (DecimalFormat) NumberFormat.getCurrencyInstance(LOCALE);
        formatter.setDecimalFormatSymbols(symbols);
        formatter.setNegativePrefix(currencyCode + "-");
        return formatter.format(amount);
    }
}
