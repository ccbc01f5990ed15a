/*
 * Keeps three sync timestamps in SharedPreferences as epoch milliseconds. A missing date is stored
 * as 0, and 0 reads back as null. Before anything else, the constructor compares a stored version
 * integer with the given one and wipes all keys when the stored one is lower. Every write goes
 * through apply(), so it is queued asynchronously instead of being committed before the method
 * returns.
 */
package de.raltenia.payment.data.transaction.repository;

import android.content.SharedPreferences;

import java.util.Date;

public class PreferencesTransactionSyncDataKeeper implements TransactionSyncDataKeeper {

    private final SharedPreferences mPreferences;

    public PreferencesTransactionSyncDataKeeper(SharedPreferences preferences, int version) {
        clearOnUpgrade(preferences, version);
        mPreferences = preferences;
    }

    @Override
    public Date getLatestUpdateDate() {
        final long date = mPreferences.getLong("latest_update", 0);
        // Because 0 marks an unset value, a date at exactly epoch 0 reads back as null.
        return (date == 0) ? null : new Date(date);
    }

    @Override
    public Date getOldestCreatedDate() {
        final long date = mPreferences.getLong("oldest_created", 0);
        return (date == 0) ? null : new Date(date);
    }

    @Override
    public Date getFirstTransactionDate() {
        final long date = mPreferences.getLong("first_transaction_date", 0);
        return (date == 0) ? null : new Date(date);
    }

    @Override
    public void setLatestUpdateDate(Date date) {
        if (date == null) {
            mPreferences.edit().putLong("latest_update", 0).apply();
        } else {
            mPreferences.edit().putLong("latest_update", date.getTime()).apply();
        }
    }

    @Override
    public void setOldestCreatedDate(Date date) {
        if (date == null) {
            mPreferences.edit().putLong("oldest_created", 0).apply();
        } else {
            mPreferences.edit().putLong("oldest_created", date.getTime()).apply();
        }

    }

    @Override public void setFirstTransactionDate(Date date) {
        if (date == null) {
            mPreferences.edit().putLong("first_transaction_date", 0).apply();
        } else {
            mPreferences.edit().putLong("first_transaction_date", date.getTime()).apply();
        }
    }

    private static void clearOnUpgrade(SharedPreferences preferences, int newVersion) {
        // When no version is stored yet, the default equals newVersion, so a first run never
        // clears anything. For example, stored 3 and new 4 clears all keys, while stored 5 and new
        // 4 clears nothing but rewrites the version to 4.
        final int oldVersion = preferences.getInt("version", newVersion);
        final SharedPreferences.Editor editor = preferences.edit().putInt("version", newVersion);
        if (oldVersion < newVersion) {
            // SharedPreferences.Editor applies clear() before any put in the same edit, so the new
            // version written above survives the wipe.
            editor.clear();
        }
        editor.apply();
    }

    @Override public void reset() {
        // This also removes the version key, so the next construction treats the passed version as
        // current and does not clear again.
        mPreferences.edit().clear().apply();
    }
}
