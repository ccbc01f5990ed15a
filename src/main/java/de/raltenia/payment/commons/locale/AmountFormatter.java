package de.raltenia.payment.commons.locale;

import de.raltenia.payment.commons.locale.currency.CurrencyFormatter;
import de.raltenia.payment.commons.locale.currency.DefaultCurrencyFormatter;
import de.raltenia.payment.commons.locale.currency.DefaultEuropeCurrencyFormatter;
import de.raltenia.payment.commons.locale.currency.GreatBritainCurrencyFormatter;
import de.raltenia.payment.commons.locale.currency.NetherlandsCurrencyFormatter;
import de.raltenia.payment.commons.locale.currency.PolandCurrencyFormatter;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Formats minor-unit amounts and percentages for one country. The locale and currency formatter
 * are chosen once, when the instance is created.
 */
public class AmountFormatter {

    /**
     * These countries map straight to one locale, whatever the device language. Keys are upper
     * case, so lookups upper-case the country code first.
     */
    private static final Map<String, Locale> ONE_LANGUAGE_COUNTRIES = new HashMap<String, Locale>();

    static {
        ONE_LANGUAGE_COUNTRIES.put("AT", new Locale("de", "AT"));
        ONE_LANGUAGE_COUNTRIES.put("CH", new Locale("de", "CH"));
        ONE_LANGUAGE_COUNTRIES.put("DE", Locale.GERMANY);
        ONE_LANGUAGE_COUNTRIES.put("GB", Locale.UK);
        ONE_LANGUAGE_COUNTRIES.put("PL", new Locale("pl", "PL"));
        ONE_LANGUAGE_COUNTRIES.put("IT", Locale.ITALY);
        ONE_LANGUAGE_COUNTRIES.put("NL", new Locale("nl", "NL"));
        ONE_LANGUAGE_COUNTRIES.put("IE", new Locale("en", "IE"));
        ONE_LANGUAGE_COUNTRIES.put("FR", new Locale("fr", "FR"));
        ONE_LANGUAGE_COUNTRIES.put("ES", new Locale("es", "ES"));
    }

    private final CurrencyFormatter mCurrencyFormatter;
    private final PercentFormatter mPercentFormatter;

    /**
     * Creates a formatter based on country code
     *
     * @param country country code
     * @return new instance of the formatter
     */
    public static AmountFormatter newInstance(final String country) {
        return newInstance(country, Locale.getDefault());
    }

    /**
     * This overload is package-private so the device locale can be passed in. The public overload
     * uses Locale.getDefault().
     */
    static AmountFormatter newInstance(final String country, final Locale deviceLocale) {
        // The currency formatter is chosen from the resolved locale's country, not from the raw
        // country code, so a fallback device locale also gets a formatter.
        Locale locale = resolveLocale(country, deviceLocale);
        CurrencyFormatter currencyFormatter = resolveCurrencyFormatter(locale);
        PercentFormatter percentFormatter = new PercentFormatter(locale);
        return new AmountFormatter(currencyFormatter, percentFormatter);
    }

    AmountFormatter(final CurrencyFormatter currencyFormatter, final PercentFormatter percentFormatter) {
        mCurrencyFormatter = currencyFormatter;
        mPercentFormatter = percentFormatter;
    }

    /**
     * Format one given amount according to the country settings and without currency symbols
     *
     * @param amount minor amount value
     * @return formatted amount string
     */
    public String withoutCurrencySymbol(final long amount) {
        // Amounts are minor units with two decimals: 12345 becomes 123.45 and -5 becomes -0.05.
        // The move is exact for any long.
        final BigDecimal value = new BigDecimal(amount).movePointLeft(2);
        return mCurrencyFormatter.withoutCurrencySymbol(value);
    }

    /**
     * Format one given amount according to the country settings and with currency symbols
     *
     * @param amount minor amount value
     * @return formatted amount string
     */
    public String withCurrencySymbol(final long amount) {
        final BigDecimal value = new BigDecimal(amount).movePointLeft(2);
        return mCurrencyFormatter.withCurrencySymbol(value);
    }

    /**
     * Format one given amount according to the country settings and with currency codes
     *
     * @param amount minor amount value
     * @return formatted amount string
     */
    public String withCurrencyCode(final long amount) {
        final BigDecimal value = new BigDecimal(amount).movePointLeft(2);
        return mCurrencyFormatter.withCurrencyCode(value);
    }

    /**
     * Format the given number to percents
     *
     * @param percentage percentage
     * @return formatted percent string
     */
    public String percent(final int percentage) {
        // The percentage is in hundredths of a percent: 1250 becomes 0.125, which the percent
        // format shows as 12.5%.
        final BigDecimal decimalAmount = new BigDecimal(percentage).movePointLeft(4);
        return mPercentFormatter.format(decimalAmount);
    }

    /**
     * Country matching ignores case. Belgium and Switzerland depend on the device language. Any
     * code not in the map falls back to the whole device locale.
     */
    private static Locale resolveLocale(final String country, final Locale defaultLocale) {
        final String defaultLanguage = defaultLocale.getLanguage();
        Locale locale;
        if (country.equalsIgnoreCase("BE")) {
            locale = resolveBelgium(defaultLanguage);
        } else if (country.equalsIgnoreCase("CH")) {
            locale = resolveSwitzerland(defaultLanguage);
        } else {
            locale = ONE_LANGUAGE_COUNTRIES.get(country.toUpperCase(Locale.ROOT));
            if (locale == null) {
                locale = defaultLocale;
            }
        }
        return locale;
    }

    /**
     * Maps default language to the country-nation: supported are: nl and fr
     *
     * @param defaultLanguage default country language
     * @return prepared locale for belgium
     */
    private static Locale resolveBelgium(final String defaultLanguage) {
        Locale locale;
        switch (defaultLanguage) {
            case "nl":
                locale = new Locale("nl", "BE");
                break;
            default:
                locale = new Locale("fr", "BE");
                break;
        }
        return locale;
    }

    /**
     * Maps default language to the country-nation: supported are: fr, it, de
     *
     * @param defaultLanguage default country language
     * @return prepared locale for switzerland
     */
    private static Locale resolveSwitzerland(final String defaultLanguage) {
        Locale locale;
        switch (defaultLanguage) {
            case "fr":
                locale = new Locale("fr", "CH");
                break;
            case "it":
                locale = new Locale("it", "CH");
                break;
            default:
                locale = new Locale("de", "CH");
                break;
        }
        return locale;
    }

    /**
     * Selection is keyed on the locale's country; language matters only for Belgium. AT, FR, IT
     * and fr-BE share the German-locale formatter. All other countries, including DE, CH, IE, ES
     * and device fallbacks, use their own locale.
     */
    private static CurrencyFormatter resolveCurrencyFormatter(final Locale locale) {
        final String language = locale.getLanguage();
        final String country = locale.getCountry();
        CurrencyFormatter formatter;
        switch (country) {
            case "BE":
                // nl-BE gets Dutch formatting. fr-BE gets the German-locale formatter.
                formatter = language.equals("nl") ? new NetherlandsCurrencyFormatter() : new DefaultEuropeCurrencyFormatter();
                break;
            case "FR":
            case "AT":
            case "IT":
                formatter = new DefaultEuropeCurrencyFormatter();
                break;
            case "NL":
                formatter = new NetherlandsCurrencyFormatter();
                break;
            case "GB":
                formatter = new GreatBritainCurrencyFormatter();
                break;
            case "PL":
                formatter = new PolandCurrencyFormatter();
                break;
            default:
                formatter = new DefaultCurrencyFormatter(locale);
                break;
        }
        return formatter;
    }

}
