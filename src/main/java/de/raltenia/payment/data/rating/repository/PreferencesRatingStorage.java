/*
 * Keeps one Gson-serialized rating record per merchant in the given SharedPreferences, with the
 * merchant id itself as the key. A later store for the same merchant replaces the earlier record.
 * Reading turns a missing key or unparseable JSON into an absent result rather than an error.
 */
package de.raltenia.payment.data.rating.repository;

import android.content.SharedPreferences;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import de.raltenia.payment.domain.rating.repository.RatingRepo;
import de.raltenia.payment.logic.data.RatingData;

/**
 * Stores the user's rating data on his merchants locally on his device.
 */
public class PreferencesRatingStorage implements RatingRepo {

    private final SharedPreferences mPreferences;

    /**
     * Provide an prepared SharedPreferences to be filled with key value pairs.
     *
     * @param preferences The preference to be filled.
     */
    public PreferencesRatingStorage(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    @Override
    public void store(String merchantId, RatingData ratingData) {
        // apply() makes the new value visible to get() at once, while the disk write happens
        // asynchronously.
        SharedPreferences.Editor editor = mPreferences.edit();
        Gson gson = new Gson();
        try {
            String jsonRatingData = gson.toJson(ratingData);
            editor.putString(merchantId, jsonRatingData);
            editor.apply();
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Optional<RatingData> get(String merchantId) {
        // The contains check skips parsing when the merchant has no entry; a stored value Gson
        // cannot parse is logged and also reported as absent.
        if (mPreferences.contains(merchantId)) {
            String jsonRatingData = mPreferences.getString(merchantId, null);
            try {
                Gson gson = new Gson();
                RatingData ratingData = gson.fromJson(jsonRatingData, RatingData.class);
                return Optional.of(ratingData);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

        return Optional.absent();
    }
}
