/*
 * Serves social links from a JSON asset. The asset maps lowercased country codes to per-language
 * link sets plus a default language. getSocialLinks normalizes the country and language at once.
 * The Observable it returns loads and caches the map in countryLinks only when subscribed, then
 * emits one LanguageSocialLinks and completes. An unknown country yields mDefaultLinks. For a
 * known country, the requested language falls back first to the country's default language and
 * then to mDefaultLinks.
 */
package de.raltenia.payment.ui.about;

import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.raltenia.payment.ui.util.CountrySocialLinks;
import de.raltenia.payment.ui.util.LanguageSocialLinks;
import de.raltenia.payment.util.io.InputStreamCapsule;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class LocalSocialLinksProvider implements SocialLinksProvider {

    private final InputStreamCapsule mJsonCapsule;
    private final Gson mGson;
    private final LanguageSocialLinks mDefaultLinks;

    /**
     * An empty map means "not loaded yet". A failed load, or a file that parses to an empty map,
     * is therefore read again on the next subscription.
     */
    private Map<String, CountrySocialLinks> countryLinks = ImmutableMap.of();

    public LocalSocialLinksProvider(InputStreamCapsule jsonCapsule, Gson gson, LanguageSocialLinks defaultLinks) {
        mJsonCapsule = jsonCapsule;
        mGson = gson;
        mDefaultLinks = defaultLinks;
    }

    @Override
    public Observable<LanguageSocialLinks> getSocialLinks(String countryCode, String language) {
        // For example "UK" and "GB" both become "gb", and "DE" becomes "de". Lowercase "uk" is not
        // mapped and stays "uk".
        final String ctryCode = translateCountryCode(countryCode);
        // Locale.US keeps the lowercasing independent of the device locale, which could otherwise
        // change letters such as I.
        final String lang = language.toLowerCase(Locale.US);

        return Observable.create(new Observable.OnSubscribe<LanguageSocialLinks>() {
            @Override

            public void call(Subscriber<? super LanguageSocialLinks> subscriber) {
                // The file is read only when someone subscribes, on the subscriber's thread, not
                // when getSocialLinks is called.
                final Map<String, CountrySocialLinks> linksMap = loadLinksIfNeeded();
                final CountrySocialLinks countryLinks = linksMap.get(ctryCode);
                if (countryLinks != null) {
                    final LanguageSocialLinks linksForLanguage = getLanguageSocialLinks(lang, countryLinks);
                    subscriber.onNext(linksForLanguage);
                } else {
                    subscriber.onNext(mDefaultLinks);
                }
                subscriber.onCompleted();
            }
        });
    }

    private String translateCountryCode(String countryCode) {
        if (!countryCode.equals("GB") && !countryCode.equals("UK")) {
            return countryCode.toLowerCase(Locale.US);
        } else {
            return "gb";
        }
    }

    private Map<String, CountrySocialLinks> loadLinksIfNeeded() {
        if (countryLinks.isEmpty()) {
            try {
                final InputStream jsonFile = mJsonCapsule.open();
                try {
                    final InputStreamReader reader = new InputStreamReader(jsonFile);
                    // The anonymous TypeToken subclass captures the generic map type, so Gson
                    // builds CountrySocialLinks values rather than raw maps.
                    final Type type = new TypeToken<Map<String, CountrySocialLinks>>(){}.getType();
                    countryLinks = mGson.fromJson(reader, type);
                } finally {
                    // The stream is closed even if parsing throws.
                    jsonFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // On an I/O failure the cache is reset to empty. The lookup then misses, the
                // default links are emitted, and the next subscription retries the read.
                countryLinks = ImmutableMap.of();
            }
        }
        return countryLinks;
    }

    private LanguageSocialLinks getLanguageSocialLinks(String language, CountrySocialLinks countryLinks) {
        // For example, if "fr" is requested for a country whose entry lists only "de" and whose
        // default language is "de", the "de" links are returned. If the default language has no
        // entry either, mDefaultLinks is returned.
        LanguageSocialLinks linksForLanguage = countryLinks.getLinks().get(language);
        if (linksForLanguage == null) {
            String defaultLanguage = countryLinks.getDefaultLanguage();
            linksForLanguage = countryLinks.getLinks().get(defaultLanguage);

            if (linksForLanguage == null) {
                linksForLanguage = mDefaultLinks;
            }
        }
        return linksForLanguage;
    }
}
