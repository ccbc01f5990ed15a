/*
 * Reads and writes app settings in several private SharedPreferences files: login data in
 * "LoginPrefs", card reader type and orientation in files named with a merchant suffix, and
 * printer, register display mode, default device and migration data in their own files. Most
 * writes go through saveValue, which opens an editor, lets a PreferenceSaver callback put one
 * value, then calls apply(). Reads open the file names directly, so each reader and its writer
 * must build identical file and key names.
 */
package de.raltenia.payment.commons;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.printer.PrinterInfo;
import de.raltenia.payment.logic.shelf.extended.ProductPaymentFragment;

public class PreferencesHelper {

    private final static String LOG_TAG = PreferencesHelper.class.getSimpleName();

    /**
     * Callback that puts a single value into an already open editor; saveValue opens and applies
     * the editor around it.
     */
    private interface PreferenceSaver {
        void saveValue(SharedPreferences.Editor editor);
    }

    /**
     * Reads Adyen hash value from preferences
     */
    public static String getAdyenHash(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        // Returns null when no hash has been written.
        String savedIndex = prefs.getString("adyen_credential_hash", null);
        return savedIndex;
    }

    public static Optional<CardReaderType> getSavedReaderType(Context context, String merchantId) {
        Preconditions.checkNotNull(context);
        SharedPreferences prefs =
                context.getSharedPreferences("card_reader_prefs" +
                        "_" + merchantId, Context.MODE_PRIVATE);
        // The stored value is the constant's name, as written by saveReaderType with name().
        String savedIndex = prefs.getString("reader_type_index", null);
        // valueOf throws IllegalArgumentException if the stored name matches no CardReaderType
        // constant, for instance after a constant is renamed, so such a value does not become
        // absent here.
        return savedIndex != null ? Optional.of(CardReaderType.valueOf(savedIndex))
                : Optional.<CardReaderType>absent();
    }

    /**
     * Read the loginName form shared prefs
     *
     * @return user name in cleartext
     */
    public static String getUserLoginNameFromPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        String userName = prefs.getString("LoginName", null);
        return userName;
    }

    public static Optional<Integer> getUserPreferredOrientation(Context context, String merchantId) {
        SharedPreferences prefs = context.getSharedPreferences("orientation_prefs" +
                "_" + merchantId, Context.MODE_PRIVATE);
        // -1 marks "not set", so an orientation saved as -1 also reads back as absent.
        int savedOrientationOrDefault = prefs.getInt("orientation", -1);
        return savedOrientationOrDefault == -1 ? Optional.<Integer>absent() : Optional.of(savedOrientationOrDefault);
    }

    public static void saveReaderType(final CardReaderType type, final String merchantId, final Context context) {
        // Checked because the merchant id becomes part of the preference file name.
        Preconditions.checkNotNull(merchantId);
        saveUserSpecificValue("card_reader_prefs", merchantId, context, new PreferenceSaver() {
            @Override
            public void saveValue(SharedPreferences.Editor editor) {
                editor.putString("reader_type_index", type.name());
            }
        });
    }

    public static void clearReaderType(final String merchantId, final Context context) {
        Preconditions.checkNotNull(merchantId);
        // Removes only the reader type key from the merchant's card reader file and leaves other
        // keys in it untouched.
        clearUserSpecificValue("card_reader_prefs",
                "reader_type_index",
                merchantId, context);
    }

    public static void saveUserPreferredOrientation(final int orientation, final String merchantId, final Context context) {
        saveUserSpecificValue("orientation_prefs", merchantId, context, new PreferenceSaver() {
            @Override
            public void saveValue(SharedPreferences.Editor editor) {
                editor.putInt("orientation", orientation);
            }
        });
    }

    /**
     * The file name is built by string concatenation, e.g. "card_reader_prefs" with merchant "42"
     * gives "card_reader_prefs_42"; a null merchant id yields the suffix "null" and does not fail.
     */
    private static void saveUserSpecificValue(String preferenceFileName, String merchantId, Context context, PreferenceSaver preferenceSaver) {
        saveValue(preferenceFileName  + "_" + merchantId, context, preferenceSaver);
    }

    private static void saveValue(String preferenceFileName, Context context, PreferenceSaver preferenceSaver) {
        SharedPreferences mPrefs = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        preferenceSaver.saveValue(editor);
        // apply() updates the in-memory preferences at once and writes to disk asynchronously,
        // without reporting a write failure to the caller.
        editor.apply();
    }

    private static void clearUserSpecificValue(String preferenceFileName, String valueName, String merchantId, Context context) {
        clearValue(preferenceFileName  + "_" + merchantId, valueName, context);
    }

    private static void clearValue(String preferenceFileName, String valueName, Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.remove(valueName);
        editor.apply();
    }

    public static void writeAdyenHash(final Context context, final String adyenHash) {
        saveValue("LoginPrefs", context, new PreferenceSaver() {
            @Override
            public void saveValue(SharedPreferences.Editor editor) {
                editor.putString("adyen_credential_hash", adyenHash);
            }
        });
    }

    public static Optional<PrinterInfo> getCurrentPrinter(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("printer_prefs", Context.MODE_PRIVATE);
        String ip = preferences.getString("printer_ip", null);
        Optional<PrinterInfo> result;
        // The stored string is whatever PrinterInfo.pack produced, so unpack must accept that same
        // format.
        if(ip != null) {
            try {
                result = Optional.of(PrinterInfo.unpack(ip));
            } catch (IllegalArgumentException ex) {
                Log.w(LOG_TAG, "Wrong printer preference value format");
                Log.d(LOG_TAG, "Wrong printer preference value format", ex);
                result = Optional.absent();
            }
        } else {
            result = Optional.absent();
        }

        return result;
    }

    public static void setCurrentPrinter(Context context, final PrinterInfo printer) {
        saveValue("printer_prefs", context, new PreferenceSaver() {
            @Override
            public void saveValue(SharedPreferences.Editor editor) {
                // Stores the packed form that getCurrentPrinter later unpacks.
                editor.putString("printer_ip", PrinterInfo.pack(printer));
            }
        });
    }

    /**
     * Writes the loginName to the shared prefs
     */
    public static void writeUserLoginNameToPrefs(final Context context, final String loginName) {
        saveValue("LoginPrefs", context, new PreferenceSaver() {
            @Override
            public void saveValue(SharedPreferences.Editor editor) {
                editor.putString("LoginName", loginName);
            }
        });
    }

    public static ProductPaymentFragment.DisplayMode getRegisterDisplayMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("register_prefs", Context.MODE_PRIVATE);
        String productsMode = ProductPaymentFragment.DisplayMode.PRODUCTS.toString();
        String valueRead = preferences.getString("display_mode", null);
        // Any value other than the exact PRODUCTS string, including a missing one, selects
        // PAYMENT.
        if((valueRead == null) || (!valueRead.equals(productsMode))) {
            return ProductPaymentFragment.DisplayMode.PAYMENT;
        }
        return ProductPaymentFragment.DisplayMode.PRODUCTS;
    }
    public static void setRegisterDisplayMode(Context context, ProductPaymentFragment.DisplayMode mode) {
        SharedPreferences defaultPreferences = context.getSharedPreferences("register_prefs", Context.MODE_PRIVATE);
        // Stores the mode's toString(), the same form that getRegisterDisplayMode compares
        // against.
        defaultPreferences.edit().putString("display_mode", mode.toString()).apply();
    }

    public static String getDefaultDeviceMacAddress(Context context) {
        SharedPreferences defaultDevicePreferences = context.getSharedPreferences("defaultdevice", Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no address is stored.
        return defaultDevicePreferences.getString("DEVICE_MAC_ADDRESS_KEY", "");
    }

    public static void setMigrationUsername(String username, Context context) {
        SharedPreferences migrationDataPreferences = context.getSharedPreferences("migration_data", Context.MODE_PRIVATE);
        migrationDataPreferences.edit().putString("migration_username", username).apply();
    }

    public static String getMigrationUsername(Context context) {
        SharedPreferences migrationDataPreferences = context.getSharedPreferences("migration_data", Context.MODE_PRIVATE);
        // Returns an empty string when no username has been saved.
        return migrationDataPreferences.getString("migration_username", "");
    }

    public static boolean shouldTriggerMigration(Context context) {
        SharedPreferences migrationDataPreferences = context.getSharedPreferences("migration_data", Context.MODE_PRIVATE);
        // Defaults to false, so migration triggers only after setShouldTriggerMigration(true) has
        // been applied.
        return migrationDataPreferences.getBoolean("migration_trigger", false);
    }

    public static void setShouldTriggerMigration(boolean shouldTriggerMigration, Context context) {
        SharedPreferences migrationDataPreferences = context.getSharedPreferences("migration_data", Context.MODE_PRIVATE);
        migrationDataPreferences.edit().putBoolean("migration_trigger", shouldTriggerMigration).apply();
    }
}
