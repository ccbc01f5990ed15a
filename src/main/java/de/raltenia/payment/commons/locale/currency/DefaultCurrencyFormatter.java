/*
 * Formats amounts from the JDK's locale data. One currency DecimalFormat is built in the
 * constructor and serves symbol output, while bare-number and code output build new formats from
 * the same locale on each call. The other currency formatters here delegate to this class or
 * extend it.
 */
package de.raltenia.payment.commons.locale.currency;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class DefaultCurrencyFormatter implements CurrencyFormatter {

    /**
     * No-break space (character 160), shared with the sibling formatters to join a code or symbol
     * to the digits without allowing a line break.
     */
    static final String CURRENCY_WHITESPACE = Character.toString((char) 160);

    private final Locale mLocale;

    private final DecimalFormat mCurrencyFormat;

    public DefaultCurrencyFormatter(final Locale locale) {
        mLocale = locale;
        mCurrencyFormat = (DecimalFormat) NumberFormat.getCurrencyInstance(locale);
    }

    @Override
    public String withoutCurrencySymbol(final BigDecimal amount) {
        final NumberFormat formatter = NumberFormat.getNumberInstance(mLocale);
        formatter.setMaximumFractionDigits(2);
        // Setting both the minimum and the maximum to two forces exactly two decimals, so 5 prints
        // as 5,00 under a German locale.
        formatter.setMinimumFractionDigits(2);
        return formatter.format(amount);
    }

    @Override
    public String withCurrencySymbol(final BigDecimal amount) {
        return mCurrencyFormat.format(amount);
    }

    @Override
    public String withCurrencyCode(final BigDecimal amount) {
        // Replaces the locale's currency symbol with its ISO code, for example EUR in place of €,
        // keeping the locale's placement of that marker.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(mLocale);
        Currency currency = symbols.getCurrency();
        String currencyCode = currency.getCurrencyCode();
        symbols.setCurrencySymbol(currencyCode);

        // Cloning leaves the shared mCurrencyFormat and its symbols unchanged for later
        // withCurrencySymbol calls.
        final DecimalFormat formatter = (DecimalFormat) mCurrencyFormat.clone();
        formatter.setDecimalFormatSymbols(symbols);
        return formatter.format(amount);
    }
}
