/*
 * Wraps one private SharedPreferences file with typed getters and setters for device credentials,
 * shopper data and payment feature switches. Each named accessor hands off to the generic get/set
 * methods, keyed by private string constants. A missing key reads back as "", 0 or false, so
 * callers cannot tell an unset value from one stored with that default. Every write opens its own
 * editor and commits it, so calling several setters in a row gives several separate writes.
 * setToken keeps TOKEN and TOKEN_TIME in step. getAppId returns empty until setDefaults or
 * setAppId has stored a value.
 */
package com.adyen.adyenpos.generic;

import android.content.Context;
import android.content.SharedPreferences;

import com.adyen.services.posregister.CreateTenderRequest;
import com.adyen.util.Text;

import java.util.UUID;

/**
 * Easier management of shared preferences storage
 */
public class Preferences {

    /**
     * The file name passed to getSharedPreferences; any code that opens this same name from the
     * same app reads and writes these same values.
     */
    public static final String PREFS_NAME = "adyenprefs";

    ////////////
    // KEYS   //
    ////////////
    private static final String APP_ID_KEY = "APP_CONFIGURED_NAME";

    /**
     * TOKEN and TOKEN_TIME are always written together by setToken.
     */
    private static final String TOKEN = "TOKEN";
    private static final String TOKEN_TIME = "TOKEN_TIME";
    private static final String CLIENT_SIDE_ENCRYPTION_KEY = "CLIENT_SIDE_ENCRYPTION_KEY";
    private static final String DEVICE_MERCHANT_CODE_KEY = "DEVICE_MERCHANT_CODE_KEY";

    private static final String DEVICE_URL_USER_NAME_KEY = "DEVICE_URL_USER_NAME_KEY";

    private static final String RECURRING_KEY = "RECURRING_KEY";
    private static final String SHOPPER_REFERENCE_KEY = "SHOPPER_REFERENCE_KEY";
    private static final String SHOPPER_EMAIL_KEY = "SHOPPER_EMAIL_KEY";
    private static final String ASSOCIATED_MERCHANTS_KEY = "ASSOCIATED_MERCHANTS_KEY";


    private static final String MANUAL_KEYED_ENTRY_KEY = "MANUAL_KEYED_ENTRY";
    private static final String MAIL_TELEPHONE_ORDER_KEY = "MAIL_TELEPHONE_ORDER";
    private static final String GRATUITY_KEY = "GRATUITY_KEY";
    private static final String DCC_KEY = "DCC_KEY";
    private static final String TRANSACTION_TYPE_KEY = "TRANSACTION_TYPE_KEY";
    private static final String CONTACTLESS_PAYMENT_KEY = "CONTACTLESS_PAYMENT";

    private static final String PRINT_PSP_REFERENCE = "PRINT_PSP_REFERENCE";

    /**
     * Opened once in the constructor; every accessor reads and writes through this single handle.
     */
    private SharedPreferences prefs;

    public Preferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a random UUID as the app id only when none is stored yet (empty or null), so later
     * calls keep the first id.
     */
    public void setDefaults() {
        if (Text.isEmptyOrNull(getAppId()))
            setAppId(UUID.randomUUID().toString());
    }

    /**
     * A missing key gives "" rather than null; SharedPreferences throws ClassCastException if the
     * key holds a value of another type.
     */
    public String getPreference(String key) {
        return prefs.getString(key, "");
    }

    /**
     * A missing key gives 0.
     */
    public int getPreferenceInt(String key) {
        return prefs.getInt(key, 0);
    }

    /**
     * A missing key gives 0, which getTokenTime uses to mean that no token is set.
     */
    public long getPreferenceLong(String key) {
        return prefs.getLong(key, 0);
    }

    /**
     * A missing key gives false, so each feature switch starts off until it is set.
     */
    public boolean getPreferenceBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * commit() blocks until the value has been written to disk, and its boolean result is not
     * passed back to the caller.
     */
    public void setPreference(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void setPreferenceInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void setPreferenceLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public void setPreferenceBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public String getToken() {
        return getPreference(TOKEN);
    }

    /**
     * The wall-clock time in milliseconds of the last setToken call with a non-empty token, or 0
     * after the token was cleared or never set.
     */
    public long getTokenTime() {
        return getPreferenceLong(TOKEN_TIME);
    }

    public String getClientSideEncryptionKey() {
        return getPreference(CLIENT_SIDE_ENCRYPTION_KEY);
    }

    public String getMerchantAccount() {
        return getPreference(DEVICE_MERCHANT_CODE_KEY);
    }

    public String getAppId() {
        return getPreference(APP_ID_KEY);
    }

    public String getUrlUsername() {
        return getPreference(DEVICE_URL_USER_NAME_KEY);
    }

    public boolean getRecurring() {
        return getPreferenceBoolean(RECURRING_KEY);
    }

    public String getShopperReference() {
        return getPreference(SHOPPER_REFERENCE_KEY);
    }

    public String getShopperEmail() {
        return getPreference(SHOPPER_EMAIL_KEY);
    }

    public String getAssociatedMerchants() {
        return getPreference(ASSOCIATED_MERCHANTS_KEY);
    }

    public boolean getManualKeyedEntry() {
        return getPreferenceBoolean(MANUAL_KEYED_ENTRY_KEY);
    }

    public boolean getMailTelephoneOrder() {
        return getPreferenceBoolean(MAIL_TELEPHONE_ORDER_KEY);
    }

    public boolean getGratuity() {
        return getPreferenceBoolean(GRATUITY_KEY);
    }

    public boolean getDcc() {
        return getPreferenceBoolean(DCC_KEY);
    }

    public boolean getContactlessPayment() {
        return getPreferenceBoolean(CONTACTLESS_PAYMENT_KEY);
    }

    public boolean getPrintPspReference() {
        return getPreferenceBoolean(PRINT_PSP_REFERENCE);
    }

    /**
     * Unlike the other string getters, a missing key falls back to the GOODS_SERVICES name; a
     * stored empty string is still returned unchanged.
     */
    public String getTransactionType() {
        return prefs.getString(TRANSACTION_TYPE_KEY, CreateTenderRequest.TransactionTypes.GOODS_SERVICES.name());
    }

    /**
     * For example, setToken("abc") stores the token and stamps the current time. setToken("") or
     * setToken(null) stores that value and resets the time to 0; a null putString removes the key,
     * so getToken then returns "".
     */
    public void setToken(String token) {
        setPreference(TOKEN, token);
        if (!Text.isEmptyOrNull(token)) {
            setPreferenceLong(TOKEN_TIME, System.currentTimeMillis());
        } else {
            setPreferenceLong(TOKEN_TIME, 0);
        }
    }

    public void setClientSideEncryptionKey(String clientSideEncryptionKey) {
        setPreference(CLIENT_SIDE_ENCRYPTION_KEY, clientSideEncryptionKey);
    }

    public void setMerchantAccount(String merchantAccount) {
        setPreference(DEVICE_MERCHANT_CODE_KEY, merchantAccount);
    }

    /**
     * Overwrites any id seeded by setDefaults; setDefaults leaves a non-empty value stored here
     * untouched.
     */
    public void setAppId(String configuredName) {
        setPreference(APP_ID_KEY, configuredName);
    }

    public void setUrlUsername(String urlUsername) {
        setPreference(DEVICE_URL_USER_NAME_KEY, urlUsername);
    }

    public void setRecurring(boolean recurring) {
        setPreferenceBoolean(RECURRING_KEY, recurring);
    }

    public void setShopperReference(String shopperReference) {
        setPreference(SHOPPER_REFERENCE_KEY, shopperReference);
    }

    public void setShopperEmail(String shopperEmail) {
        setPreference(SHOPPER_EMAIL_KEY, shopperEmail);
    }

    public void setAssociatedMerchants(String merchants) {
        setPreference(ASSOCIATED_MERCHANTS_KEY, merchants);
    }

    public void setManualKeyedEntry(boolean value) {
        setPreferenceBoolean(MANUAL_KEYED_ENTRY_KEY, value);
    }

    /**
     * Writes the same key that getMailTelephoneOrder reads.
     */
    public void setMailTelehponeOrder(boolean value) {
        setPreferenceBoolean(MAIL_TELEPHONE_ORDER_KEY, value);
    }

    public void setGratuity(boolean value) {
        setPreferenceBoolean(GRATUITY_KEY, value);
    }

    public void setDcc(boolean value) {
        setPreferenceBoolean(DCC_KEY, value);
    }

    public void setTransactionType(String transactionType) {
        setPreference(TRANSACTION_TYPE_KEY, transactionType);
    }

    public void setContactlessPayment(boolean value) {
        setPreferenceBoolean(CONTACTLESS_PAYMENT_KEY, value);
    }

    public void setPrintPspReference(boolean value) {
        setPreferenceBoolean(PRINT_PSP_REFERENCE, value);
    }
}
