package de.raltenia.payment.util;

import com.google.common.base.Strings;

import de.raltenia.payment.commons.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

public class L8nUtilities {

  private static final String LOG_TAG = L8nUtilities.class.getSimpleName();

  /**
   * Maps an uppercase country code to its signup TLD. GB, UK and IE share "co.uk", and CH shares
   * "de".
   */
  private static final HashMap<String, String> TALNETEC_SUPPORTED_DOMAINS =
	      new HashMap<String, String>();

	  static {
	    TALNETEC_SUPPORTED_DOMAINS.put("AT", "at");
	    TALNETEC_SUPPORTED_DOMAINS.put("CH", "de");
	    TALNETEC_SUPPORTED_DOMAINS.put("DE", "de");
	    TALNETEC_SUPPORTED_DOMAINS.put("GB", "co.uk");
	    TALNETEC_SUPPORTED_DOMAINS.put("UK", "co.uk");
	    TALNETEC_SUPPORTED_DOMAINS.put("PL", "pl");
      TALNETEC_SUPPORTED_DOMAINS.put("IT", "it");
      TALNETEC_SUPPORTED_DOMAINS.put("NL", "nl");
	    TALNETEC_SUPPORTED_DOMAINS.put("IE", "co.uk");
	    TALNETEC_SUPPORTED_DOMAINS.put("BE", "be");
	    TALNETEC_SUPPORTED_DOMAINS.put("ES", "es");
	    TALNETEC_SUPPORTED_DOMAINS.put("FR", "fr");
	  }

  /**
   * The AT and BE entries are not reached by localeFromCountryAndLanguage, which handles both
   * countries before the lookup.
   */
  private static final HashMap<String, String> TALNETEC_SUPPORTED_LANGUAGES =
      new HashMap<String, String>();

  static {
    TALNETEC_SUPPORTED_LANGUAGES.put("AT", "de");
    TALNETEC_SUPPORTED_LANGUAGES.put("CH", "de");
    TALNETEC_SUPPORTED_LANGUAGES.put("DE", "de");
    TALNETEC_SUPPORTED_LANGUAGES.put("GB", "en");
    TALNETEC_SUPPORTED_LANGUAGES.put("UK", "en");
    TALNETEC_SUPPORTED_LANGUAGES.put("PL", "pl");
    TALNETEC_SUPPORTED_LANGUAGES.put("IT", "it");
    TALNETEC_SUPPORTED_LANGUAGES.put("NL", "nl");
    TALNETEC_SUPPORTED_LANGUAGES.put("IE", "en");
    TALNETEC_SUPPORTED_LANGUAGES.put("BE", "fr");
    TALNETEC_SUPPORTED_LANGUAGES.put("FR", "fr");
    TALNETEC_SUPPORTED_LANGUAGES.put("ES", "es");

  }

  public static Currency currencyFromLocale(Locale locale) {
    DecimalFormat myFormatter = getCurrencyFormatFromLocale(locale);
    return myFormatter.getCurrency();
  }

 	/**
	  * Identifies the currency format (with respect to the currency symbol)
	  * for the given Locale
   */
	private static DecimalFormat getCurrencyFormatFromLocale(Locale locale) {
		final Locale fixedLocale;
		// "UK" is not an ISO country code, so it is replaced by en_GB so that the currency format
		// resolves to pounds sterling.
		if ("UK".equalsIgnoreCase(locale.getCountry())) {
			fixedLocale = new Locale("en", "GB");
		} else {
			fixedLocale = locale;
		}
		DecimalFormat format = (DecimalFormat) NumberFormat.getCurrencyInstance(fixedLocale);

	    // Only Dutch-language NL locales get this pattern. A negative subpattern contributes only
	    // its prefix, so -1234.56 is shown as the symbol followed by "-1.234,56".
	    if ("NL".equalsIgnoreCase(locale.getCountry()) && "NL".equalsIgnoreCase(locale.getLanguage())) {
	      // NL: currency symbol in front of the amount
        format.applyPattern("\u00a4\u00a0#,##0.00;\u00a4\u00a0-#");
			}
      // Checked on country alone, so every language in AT gets this pattern. For negatives, the
      // minus sign comes before the number.
      if ("AT".equalsIgnoreCase(locale.getCountry())) {
        // AT: currency symbol after the amount, e.g. 1.234,56 \u00a4
        format.applyPattern("#,##0.00 \u00a4;-# \u00a4");
      }

	    return format;
	}

  /**
   * This method takes a two-letter country code (ISO3166) and returns the
   * corresponding top level domain which should be used by talnetec,
   * e.g. for the signup.
   *
   * @param countryCode a two-letter country code
   * @return a TLD which is unique for the given country and can be used in
   * talnetec URLs
   */
  public static String getSignupTopLevelDomain(String countryCode) {
    if (countryCode != null) {
      // Locale.US keeps the uppercasing independent of the device locale, so a Turkish locale
      // cannot produce a dotless i. Example: "at" gives "at".
      final String upperCountryCode = countryCode.toUpperCase(Locale.US);
      final String domain = TALNETEC_SUPPORTED_DOMAINS.get(upperCountryCode);

      if (domain != null) {
        return domain;
      }
    }

    // we return .co.uk as default if no suitable domain
    // could be found.
    return "co.uk";
  }

  public static String getLanguageFromLocaleLanguage(String localeLanguage) {
    // "de_DE" gives "de". Input with no underscore or more than one, such as "de" or "zh_Hant_TW",
    // gives null. Null input throws.
    String[] countryLanguage = localeLanguage.split("_");
    if (countryLanguage.length == 2) {
      return countryLanguage[0];
    } else {
      return null;
    }
  }

  /**
   * Constructs a new Locale from a two-letter country code (ISO3166)
   * and a two-letter language code (ISO 639).
   *
   * @param merchantCountry two-letter country code
   * @param language two-letter language code
   * @return new Locale object which should represent the local
   *   realities for the given country and language code
   */
	public static Locale localeFromCountryAndLanguage(String merchantCountry,
			String language) {
		// A missing country falls back to DE.
		if (Strings.isNullOrEmpty(merchantCountry)) {
			Log.w(LOG_TAG, "Empty country - this shouldn't happen any more");
			merchantCountry = "DE";
		}
		// An explicit language is used unchanged with the given country.
		if (language != null) { // the easy part
			return new Locale(language, merchantCountry);
		} else {
			// Without a language, the country decides the result. AT is always German. BE follows
			// the device language: French if it is French, otherwise Dutch. Other countries use
			// the map.
			language = Locale.getDefault().getLanguage();

			if (merchantCountry.toUpperCase(Locale.US).equals("AT")) {
				return new Locale("de", "AT");
			}
			
			if (merchantCountry.toUpperCase(Locale.US).equals("BE")) {
				if (language.toUpperCase(Locale.US).equals("FR"))
					return new Locale("fr", "BE");
				else
					return new Locale("nl", "BE");
			}

			String merchantLanguage = TALNETEC_SUPPORTED_LANGUAGES.get(merchantCountry.toUpperCase(Locale.US));

			if (merchantLanguage != null) {
				return new Locale(merchantLanguage, merchantCountry.toUpperCase(Locale.US));
			} else {
				// An unknown country produces a language-only Locale from the lowercased code, so
				// "SE" becomes language "se" with no country.
				return new Locale(merchantCountry.toLowerCase(Locale.US));
			}
		}
	}

  public static Locale localeFromCountry(String merchantCountry) {
    return localeFromCountryAndLanguage(merchantCountry, null);
  }

  /**
   * Maps the language of this locale to a lowercase country code ("uk" by default).
   */
  public static String getCountryFromLocale(Locale locale) {
    String country;

    // Keys on the language, not the country. Every unlisted language, English included, maps to
    // "uk".
    switch (locale.getLanguage()) {
      case "de" : {
        country = "de";
        break;
      }
      case "pl" : {
        country = "pl";
        break;
      }
      case "nl" : {
        country = "nl";
        break;
      }
      case "it" : {
        country = "it";
        break;
      }
      case "fr" : {
        country = "fr";
        break;
      }
      case "es" : {
        country = "es";
        break;
      }
      default : {
        country = "uk";
      }
    }

    return country;
  }
}
