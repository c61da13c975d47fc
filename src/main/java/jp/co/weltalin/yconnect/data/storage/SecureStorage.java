/*
 * Serves as a base for stores backed by a private SharedPreferences file: it reads and writes
 * strings and copies values from another store. The copies prefer a new key and fall back to an
 * old key when the new one is absent. Encrypted values are kept as a ciphertext entry plus a
 * separate IV entry and are decrypted through CryptoUtil with a key the caller supplies.
 * openPreferences must run before any instance method, since each one uses prefs. Writes use
 * apply, so they are queued rather than written at once.
 */
package jp.co.weltalin.yconnect.data.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import javax.crypto.BadPaddingException;

import jp.co.weltalin.yconnect.data.util.CryptoUtil;

public abstract class SecureStorage {
    SharedPreferences prefs;

    static void copyEncryptedPair(SharedPreferences.Editor editor, SecureStorage source, String newDataKey,
                                  String oldDataKey, String ivKey, byte[] key) {
        String iv = source.getString(ivKey);
        String encrytpedData = source.getString(newDataKey);
        if (TextUtils.isEmpty(encrytpedData)) {
            encrytpedData = source.getString(oldDataKey);
            // An old value with no stored IV is encrypted with key into a fresh ciphertext/IV
            // pair. If an IV is present, the old value is copied unchanged. Both entries are put
            // into the caller's editor even when null, and the caller must commit them.
            if (!TextUtils.isEmpty(encrytpedData) && TextUtils.isEmpty(iv)) {
                CryptoUtil.EncryptedData ed = CryptoUtil.encryptToPair(encrytpedData, key);
                encrytpedData = ed.getCipherText();
                iv = ed.getIv();
            }
        }
        editor.putString(newDataKey, encrytpedData);
        editor.putString(ivKey, iv);
    }

    static void copyStringWithFallback(SharedPreferences.Editor editor, SecureStorage source, String newKey,
                                       String oldKey) {
        String val = getStringWithFallback(source, newKey, oldKey);
        editor.putString(newKey, val);
    }

    String getString(String key) {
        return prefs.getString(key, null);
    }

    static void copyLongWithFallback(SharedPreferences.Editor editor, SecureStorage source, String newKey,
                                     String oldKey) {
        // -1 marks an absent value, so a genuinely stored -1 is treated as missing and is not
        // copied.
        final long newVal = -1;
        SharedPreferences sp = source.prefs;
        long val = sp.getLong(newKey, newVal);
        if (val == newVal && oldKey != null) {
            val = sp.getLong(oldKey, newVal);
        }
        // When neither key has a value, nothing is written and the destination keeps its existing
        // entry.
        if (val == newVal) {
            return;
        }
        editor.putLong(newKey, val);
    }

    static String getStringWithFallback(SecureStorage storage, String newKey, String oldKey) {
        String val = storage.getString(newKey);
        // Only null triggers the fallback, so an empty string under newKey wins over the old key.
        if (val == null && oldKey != null) {
            val = storage.getString(oldKey);
        }
        return val;
    }

    void openPreferences(final Context context, final String key) {
        prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    void putString(final String key, final String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    void removeKey(final String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    public void clearAll() {
        SharedPreferences.Editor editor = prefs.edit();
        // Each key is removed one by one through a single editor, and a single apply writes all
        // the removals.
        for (String key : prefs.getAll().keySet()) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * Returns null when the ciphertext or IV is missing, when the padding check fails, or when
     * decryption yields an empty string.
     */
    protected String getDecryptedString(String oldDataKey, String newIvKey, byte[] key) {
        String encryptedString = getString(oldDataKey);
        if (TextUtils.isEmpty(encryptedString)) {
            return null;
        }
        String iv = getString(newIvKey);
        if (TextUtils.isEmpty(iv)) {
            return null;
        }

        String decryptedString = null;
        try {
            decryptedString = CryptoUtil.decryptPair(encryptedString, iv, key);
        } catch (BadPaddingException ignored) {
        }
        if (TextUtils.isEmpty(decryptedString)) {
            return null;
        }
        return decryptedString;
    }

    /**
     * Nothing is written when val or key is null, so any existing entry stays. The value is stored
     * in CryptoUtil's combined Base64 form under one key, not as the separate ciphertext/IV pair.
     */
    protected void putEncryptedString(String val, byte[] key, String encryptedKey) {
        if (val != null && key != null) {
            String cipher = CryptoUtil.encryptToCombinedBase64(val, key);
            putString(encryptedKey, cipher);
        }
    }
}
