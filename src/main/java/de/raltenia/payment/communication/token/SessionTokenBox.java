/*
 * Keeps one session token in the private preferences file named after this class, stored as hex
 * text of its AES encryption. The key comes from PBKDF2 over the decimal CRC of the APK's
 * classes.dex entry plus a random salt kept in the same file, and it is cached in memory until the
 * salt is replaced. The constructor wipes the file when the stored version code differs from the
 * installed one. Both kinds of wipe remove salt, token and version code together, so the next
 * write creates a new salt and key.
 */
package de.raltenia.payment.communication.token;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AndroidException;
import android.util.Log;

import com.google.common.base.Optional;

import de.raltenia.payment.communication.psps.computop.Hex;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Stores the Session Token encrypted in the shared preferences.
 *
 * <p>This is <b>package private</b> since the TokenBox interface should be used instead.
 */
class SessionTokenBox {
    private static final String LOG_TAG = SessionTokenBox.class.getSimpleName();
    private final Context mContext;
    private SecretKey mCachedKey = null;

    SessionTokenBox(Context context) {
        // make sure we have the application context to prevent memory leaks.
        mContext = context.getApplicationContext();
        clearTokenIfAppUpgrade(context);
    }

    /**
     * Clears every key in the file, not only the token, so the salt and version code go too. The
     * next getSecretKey call then creates a new salt and drops the cached key.
     */
    public void clearSessionToken() {
        final SharedPreferences prefs = mContext.getSharedPreferences(LOG_TAG, Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.apply();
    }

    private SecretKey getSecretKey() throws IOException, NoSuchAlgorithmException, InvalidKeySpecException, IllegalArgumentException {
        SharedPreferences prefs = mContext.getSharedPreferences(LOG_TAG, Context.MODE_PRIVATE);

        final String salt;
        // With no salt stored, 32 random bytes are hex-encoded into 64 characters and saved. apply
        // writes in the background, but the in-memory preferences already hold the value, so later
        // reads in this process see it.
        if (!prefs.contains("salt")) {
            SecureRandom random = new SecureRandom();
            final byte[] saltBytes = new byte[32];
            random.nextBytes(saltBytes);

            final SharedPreferences.Editor edit = prefs.edit();
            salt = new String(Hex.encodeHex(saltBytes));
            edit.putString("salt", salt);
            edit.apply();

            // Make sure we regenerate the key
            mCachedKey = null;
        } else {
            salt = prefs.getString("salt", null);
        }
        // After a new salt the cache was just cleared, so only a key derived from the current salt
        // is ever returned here.
        if (mCachedKey != null) {
            return mCachedKey;
        }

        // The key is derived from the CRC of the app's classes.dex and the stored salt
        ZipFile zf = new ZipFile(mContext.getPackageCodePath());
        long crc;
        try {
            ZipEntry ze = zf.getEntry("classes.dex");
            crc = ze.getCrc();
        } finally {
            zf.close();
        }

        // For example, a CRC of 305419896 becomes the passphrase characters "305419896", combined
        // with the decoded 32-byte salt.
        mCachedKey = generateKey(String.valueOf(crc).toCharArray(), Hex.decodeHex(salt.toCharArray()));
        return mCachedKey;
    }

    /**
     * @return Session token.
     */
    public Optional<String> getSessionToken() {
        try {
            final SharedPreferences prefs = mContext.getSharedPreferences(LOG_TAG, Context.MODE_PRIVATE);
            final String encryptedToken = prefs.getString("token", null);

            if (encryptedToken != null) {
                SecretKey key = getSecretKey();
                final Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
                aes.init(Cipher.DECRYPT_MODE, key);
                byte[] cipher = Hex.decodeHex(encryptedToken.toCharArray());
                // A token saved under an earlier salt or key typically fails here with a padding
                // error. That error lands in the GeneralSecurityException branch and yields
                // absent.
                byte[] doFinal = aes.doFinal(cipher);
                return Optional.of(new String(doFinal, "UTF-8"));
            }
            return Optional.absent();
        } catch (GeneralSecurityException e) {
            Log.w(LOG_TAG, "Security exception in getSessionToken()", e);
        } catch (UnsupportedEncodingException e) {
            Log.w(LOG_TAG, "Encoding exception in getSessionToken()", e);
        } catch (IOException e) {
            Log.w(LOG_TAG, "IOException in getSessionToken()", e);
        }
        // Every caught failure is logged and treated like a missing token, so callers cannot tell
        // the two apart.
        return Optional.absent();
    }

    private void clearTokenIfAppUpgrade(Context context) {
        // Check whether the version is different
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            final int currentVersionCode = packageInfo.versionCode;
            final SharedPreferences prefs = context.getSharedPreferences(LOG_TAG, Context.MODE_PRIVATE);
            // -1 is the value when nothing has been stored yet, for example on first start or
            // after a clear. It differs from any real version code, so the file is cleared, which
            // is harmless when the file is empty.
            final int versionCode = prefs.getInt("version_code", -1);

            if (currentVersionCode != versionCode) {
                final SharedPreferences.Editor edit = prefs.edit();
                edit.clear();
                edit.apply();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "Failed while checking the version", e);
        }
    }

    /**
     * Saves the session token.
     */
    public void putSessionToken(String token) {
        try {
            final SecretKey key = getSecretKey();

            final Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, key);
            // PKCS5 padding rounds up to whole 16-byte blocks, so a 20-byte UTF-8 token becomes 32
            // bytes of ciphertext and 64 hex characters.
            final byte[] ciphertext = aes.doFinal(token.getBytes("UTF-8"));

            final char[] encodeHex = Hex.encodeHex(ciphertext);

            final SharedPreferences prefs = mContext.getSharedPreferences(LOG_TAG, Context.MODE_PRIVATE);
            final SharedPreferences.Editor edit = prefs.edit();

            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            final int currentVersionCode = packageInfo.versionCode;

            edit.putString("token", new String(encodeHex));
            // Storing the current version code next to the token keeps clearTokenIfAppUpgrade from
            // wiping it on the next start of the same build.
            edit.putInt("version_code", currentVersionCode);
            edit.apply();
        } catch (GeneralSecurityException e) {
            Log.w(LOG_TAG, "Security exception in setSessionToken()", e);
        } catch (UnsupportedEncodingException e) {
            Log.w(LOG_TAG, "Encoding exception in setSessionToken()", e);
        } catch (IOException e) {
            Log.w(LOG_TAG, "IOException in setSessionToken()", e);
        } catch (AndroidException e) {
            Log.w(LOG_TAG, "AndroidException in setSessionToken()", e);
        }
    }

    private static SecretKey generateKey(char[] passPhraseOrPin, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");

        // Uses 300 PBKDF2 iterations to produce a 256-bit key. The same passphrase and salt always
        // yield the same key, which lets a token written earlier be decrypted later.
        KeySpec keySpec = new PBEKeySpec(passPhraseOrPin, salt, 300, 256);
        return secretKeyFactory.generateSecret(keySpec);
    }
}
