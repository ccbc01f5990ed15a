/*
 * Looks up contact details in a JSON object, read from a reopenable stream source, whose keys are
 * lowercase country codes and whose values are ContactInfo. The returned Observable is cold, so
 * every subscription reopens, parses and closes the stream. A found entry is emitted once and
 * completed; a missing one ends in ContactInfoNotFoundError, and an IOException goes to onError.
 */
package de.raltenia.payment.ui.contact;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import de.raltenia.payment.ui.util.ContactInfo;
import de.raltenia.payment.util.io.InputStreamCapsule;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class LocalContactInfoProvider implements ContactInfoProvider {
    private InputStreamCapsule mJsonStreamCapsule;
    private Gson mGson;

    public LocalContactInfoProvider(InputStreamCapsule jsonStreamCapsule, Gson gson) {
        this.mJsonStreamCapsule = jsonStreamCapsule;
        this.mGson = gson;
    }

    @Override
    public Observable<ContactInfo> getContactInfo(String iso3Locale) {
        // Translated before any subscription, so a null code throws NullPointerException from this
        // call rather than reaching onError.
        final String translatedCountryCode = translateCountryCode(iso3Locale);
        return Observable.create(new Observable.OnSubscribe<ContactInfo>() {
            @Override
            public void call(Subscriber<? super ContactInfo> subscriber) {
                InputStream inputStream = null;
                try {
                    inputStream = mJsonStreamCapsule.open();
                    InputStreamReader reader = new InputStreamReader(inputStream);

                    // The anonymous TypeToken subclass keeps the generic Map type, so Gson builds
                    // ContactInfo values instead of plain maps.
                    Type myType = new TypeToken<Map<String, ContactInfo>>() {
                    }.getType();
                    Map<String, ContactInfo> listContactInfos = mGson.fromJson(reader, myType);

                    ContactInfo contactInfo = listContactInfos.get(translatedCountryCode);
                    if (contactInfo == null) {
                        subscriber.onError(new ContactInfoNotFoundError("No contacts for " + translatedCountryCode));
                    } else {
                        subscriber.onNext(contactInfo);
                        subscriber.onCompleted();
                    }
                } catch (IOException ex) {
                    subscriber.onError(ex);
                } finally {
                    // Runs after any event has been sent; a close failure is ignored because the
                    // subscriber already has its outcome.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                            // Nothing more to do if closing fails.
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps "GB" and "UK" to "gb" and lowercases anything else with a fixed locale, e.g. "DE"
     * becomes "de". The match is case-sensitive, so "uk" stays "uk".
     */
    private String translateCountryCode(String iso3CountryCode) {
        if (iso3CountryCode.equals("GB") || iso3CountryCode.equals("UK")) {
            return "gb";
        } else {
            return iso3CountryCode.toLowerCase(Locale.US);
        }
    }
}
