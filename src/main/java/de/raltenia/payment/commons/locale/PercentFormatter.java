/*
 * Formats a fraction such as 0.1234 as a locale-specific percentage, building a fresh NumberFormat
 * on each call.
 */
package de.raltenia.payment.commons.locale;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

class PercentFormatter {

    private final Locale mLocale;

    PercentFormatter(final Locale locale) {
        mLocale = locale;
    }

    public String format(final BigDecimal percentage) {
        final NumberFormat numberFormat = NumberFormat.getPercentInstance(mLocale);
        numberFormat.setParseIntegerOnly(false);
        // Percent instances show no fraction digits by default, so 0.1234 would print as 12%; this
        // keeps it at 12.34%.
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(percentage);
    }
}
