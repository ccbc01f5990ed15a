/*
 * Formats Dutch amounts with the nl-NL locale. Bare-number and code output are delegated to a
 * DefaultCurrencyFormatter, and symbol output builds its own pattern-based format on each call.
 */
package de.raltenia.payment.commons.locale.currency;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class NetherlandsCurrencyFormatter implements CurrencyFormatter {

    private final Locale mLocale = new Locale("nl", "NL");
    private final DefaultCurrencyFormatter mFormatter = new DefaultCurrencyFormatter(mLocale);

    @Override
    public String withoutCurrencySymbol(final BigDecimal amount) {
        return mFormatter.withoutCurrencySymbol(amount);
    }

    @Override
    public String withCurrencySymbol(final BigDecimal amount) {
        final DecimalFormat formatter = (DecimalFormat) NumberFormat.getCurrencyInstance(mLocale);
        // Places the currency sign and a no-break space before the number and the minus after
        // them, so -1234.5 prints as € -1.234,50 with Dutch separators.
        formatter.applyPattern("\u00A4\u00A0#,##0.00;\u00A4\u00A0-#");
        return formatter.format(amount);
    }

    @Override
    public String withCurrencyCode(final BigDecimal amount) {
        return mFormatter.withCurrencyCode(amount);
    }

}
