/*
 * Applies German locale conventions to every country that resolves to it.
 */
package de.raltenia.payment.commons.locale.currency;

import java.util.Locale;

public class DefaultEuropeCurrencyFormatter extends DefaultCurrencyFormatter {

    public DefaultEuropeCurrencyFormatter() {
        super(Locale.GERMANY);
    }

}
