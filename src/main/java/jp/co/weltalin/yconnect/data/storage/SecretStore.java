/*
 * Keeps the app's secret key, ID token, access tokens, snonce, an auxiliary value and a FIDO log
 * list in the "YConnectSecretCommon" preferences, and carries them forward through numbered
 * migration steps 1 to 6. readSecret rebuilds the raw secret key from a legacy SecureStorage in
 * one of three formats: keystore-encrypted, bit-inverted Base64 or plain Base64. The
 * upgradeToVersionN methods then rewrite values with that secret and record the step in
 * "migration_version". Each upgrade method writes its own version number, so they are meant to run
 * in ascending order. getMigrationVersion and getLatestMigrationVersion tell a caller which steps
 * remain.
 */
package jp.co.weltalin.yconnect.data.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.data.util.CryptoUtil;
import jp.co.weltalin.yconnect.security.keystore.KeyStoreHelper;
import jp.co.weltalin.yconnect.security.keystore.SecretKeyWrapper;
import jp.co.weltalin.yconnect.security.keystore.YConnectSecureException;

/**
 * SharedPreferencesに保存されたSharedSecretを扱うクラス。
 */
public class SecretStore extends SecureStorage {

    /**
     * Tag passed to AppLogger.error when the keystore decryption in readSecret fails.
     */
    private static final String logTag = "c";

    public SecretStore(Context context) {
        super();

        // Every read and write below goes through the preferences opened here, either directly via
        // prefs or via the SecureStorage helpers.
        openPreferences(context, "YConnectSecretCommon");
    }

    /**
     * Returns the raw secret key bytes, or null when none can be recovered; the legacy store is
     * read, but the keystore flag and the cleanup on failure use this store.
     */
    public byte[] readSecret(Context context, SecureStorage legacyStore) {
        String raw = legacyStore.getString("65204e19646c8b0039c45512750d87502440460efbb02f8dd75f5fbb78521510");
        // The hashed key takes priority; the plain "secret_key" entry below is consulted only when
        // it is absent or empty.
        if (!TextUtils.isEmpty(raw)) {
            // The keystore path needs API 23 or later and the keystore_migrated flag, which only
            // saveKeystoreSecretKey sets; on older devices the stored value is always treated as
            // bit-inverted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isKeystoreMigrated()) {
                SecretKeyWrapper keyWrapper = KeyStoreHelper.getSecretKeyWrapper(context);
                try {
                    return CryptoUtil.decryptWithKeystore(raw, keyWrapper);
                } catch (YConnectSecureException e) {
                    AppLogger.error(logTag, "Failed to decrypt the SecretKey.");
                    // Removes the six cipher-text and IV keys of this store in one batch, so later
                    // migration steps find no pair data to decrypt with a key that could not be
                    // recovered.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("4e279306f317aebcbd9e7ef4c0517fdc8351bcef83c72d231359659b27fe694f");
                    editor.remove("36e5da2b5b98c11ba1af94dcdefc8b2e880fe78601db70a06e1fff707dd12994");
                    editor.remove("6f8e359e398825da9e54e7e9983fabaf64a83d267830eafb9e40caca2e5294f5");
                    editor.remove("f4363803731b4bb020f581577cd25c25dc1ab64601e5b39c58d865be40179634");
                    editor.remove("c9b2050e4e5879f1cfaa814c0a1669e8ad1d69f78217a8c29f650df93857ecb0");
                    editor.remove("94562287290f7f35ae72a9c5226bd55c8a7050f25ca4ded0674572e9f4aa8a06");
                    editor.apply();
                    return null;
                }
            } else {
                // Reverses CryptoUtil.invertToBase64, the format upgradeToVersion1 writes when the
                // keystore path is not used.
                return CryptoUtil.invertFromBase64(raw);
            }
        }

        // Oldest format: the key stored as ordinary Base64 without inversion.
        String legacy = legacyStore.getString("secret_key");
        if (!TextUtils.isEmpty(legacy)) {
            return Base64.decode(legacy, Base64.DEFAULT);
        }
        // Null when neither legacy entry holds a value, so callers must handle a missing secret.
        return null;
    }

    /**
     * Drops the account_migrated flag, so from here on getMigrationVersion depends on
     * migration_version alone.
     */
    public void upgradeToVersion3(byte[] secret) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("account_migrated");
        editor.putInt("migration_version", 3);
        editor.apply();
    }

    /**
     * Steps 4 and 5 only record the version number; they move no data.
     */
    public void upgradeToVersion4(byte[] secret) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("migration_version", 4);
        editor.apply();
    }

    public void upgradeToVersion5() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("migration_version", 5);
        editor.apply();
    }

    public void clearSecretKey() {
        removeKey("65204e19646c8b0039c45512750d87502440460efbb02f8dd75f5fbb78521510");
    }

    public void clearIdToken() {
        removeKey("ccc80ad95857d4ad202eef238d5f98c4a767385f9910d47b75c79f07194ded62");
    }

    public void clearAuxiliaryData() {
        removeKey("7567ab65be16c362c761550535a0a5455624fdd5b39d76efd06cbf25878a3a33");
    }

    /**
     * Stores a secret key encrypted with the Android KeyStore and marks the store as migrated.
     */
    public void saveKeystoreSecretKey(String encryptedSecretKey) {
        // Both changes share one editor and one apply, so the encrypted key and the flag that
        // tells readSecret and upgradeToVersion1 to use the keystore are committed together.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("65204e19646c8b0039c45512750d87502440460efbb02f8dd75f5fbb78521510", encryptedSecretKey);
        editor.putBoolean("keystore_migrated", true);
        editor.apply();
    }

    public void saveSharedSnonce(String snonce) {
        putString("shared_snonce", snonce);
    }

    public void saveIdToken(String idToken) {
        putString("ccc80ad95857d4ad202eef238d5f98c4a767385f9910d47b75c79f07194ded62", idToken);
    }

    public void saveAuxiliaryData(String data) {
        putString("7567ab65be16c362c761550535a0a5455624fdd5b39d76efd06cbf25878a3a33", data);
    }

    public String getToken() {
        return getString("74e2e7ee381fb2ee084cc9b125391d1a7d316fc05f9577f968c4e3631c2b7264");
    }

    /**
     * The v2 token key is also written by upgradeToVersion6, in CryptoUtil's IV-prefixed combined
     * format.
     */
    public String getTokenV2() {
        return getString("87ba11ff889428d4ac285e8d1d74b1a8505e3ca96186fe8e8b864043e0357de0");
    }

    /**
     * Reads the second copy of the cipher text written by saveLegacyToken; upgradeToVersion2
     * removes it.
     */
    public String getLegacyTokenCipherText() {
        return getString("c9b2050e4e5879f1cfaa814c0a1669e8ad1d69f78217a8c29f650df93857ecb0");
    }

    public int getMigrationVersion() {
        // -1 is a sentinel meaning no version was ever written; any value a setter stored,
        // including 0, is returned unchanged.
        int version = prefs.getInt("migration_version", -1);
        if (version != -1) {
            return version;
        }
        // Stores migrated before the version number existed only carry the flag.
        if (prefs.getBoolean("account_migrated", false)) {
            return 1;
        }
        // 0 means neither the version nor the flag is present, so no migration has run yet.
        return 0;
    }

    public synchronized String getSecretKey() {
        return getString("65204e19646c8b0039c45512750d87502440460efbb02f8dd75f5fbb78521510");
    }

    public String getSharedSnonce() {
        return getString("shared_snonce");
    }

    public boolean isUpdatedToV2Token() {
        return prefs.getBoolean("updated_to_v2_token", false);
    }

    public String getIdToken() {
        return getString("ccc80ad95857d4ad202eef238d5f98c4a767385f9910d47b75c79f07194ded62");
    }

    public String getAuxiliaryData() {
        return getString("7567ab65be16c362c761550535a0a5455624fdd5b39d76efd06cbf25878a3a33");
    }

    public void saveToken(String token) {
        putString("74e2e7ee381fb2ee084cc9b125391d1a7d316fc05f9577f968c4e3631c2b7264", token);
    }

    public void saveTokenV2(String token) {
        putString("87ba11ff889428d4ac285e8d1d74b1a8505e3ca96186fe8e8b864043e0357de0", token);
    }

    public void saveSecretKey(String secretKey) {
        putString("65204e19646c8b0039c45512750d87502440460efbb02f8dd75f5fbb78521510", secretKey);
    }

    public String getFidoLogList() {
        return getString("fido_log_list_key");
    }

    public String getLegacyTokenIv() {
        return getString("94562287290f7f35ae72a9c5226bd55c8a7050f25ca4ded0674572e9f4aa8a06");
    }

    /**
     * Read by readSecret and upgradeToVersion1 to choose the keystore format; false when never
     * set.
     */
    public boolean isKeystoreMigrated() {
        return prefs.getBoolean("keystore_migrated", false);
    }

    public void clearTokenV2() {
        removeKey("87ba11ff889428d4ac285e8d1d74b1a8505e3ca96186fe8e8b864043e0357de0");
    }

    public void setUpdatedToV2Token(boolean updated) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("updated_to_v2_token", updated);
        editor.apply();
    }

    public void saveFidoLogList(String logList) {
        putString("fido_log_list_key", logList);
    }

    public void clearToken() {
        removeKey("74e2e7ee381fb2ee084cc9b125391d1a7d316fc05f9577f968c4e3631c2b7264");
    }

    /**
     * Writes the cipher text and IV under two key pairs. upgradeToVersion2 decrypts the first pair
     * into the access token and the second into the v2 token.
     */
    public void saveLegacyToken(String cipherText, String iv) {
        putString("6f8e359e398825da9e54e7e9983fabaf64a83d267830eafb9e40caca2e5294f5", cipherText);
        putString("f4363803731b4bb020f581577cd25c25dc1ab64601e5b39c58d865be40179634", iv);
        putString("c9b2050e4e5879f1cfaa814c0a1669e8ad1d69f78217a8c29f650df93857ecb0", cipherText);
        putString("94562287290f7f35ae72a9c5226bd55c8a7050f25ca4ded0674572e9f4aa8a06", iv);
    }

    /**
     * Instance wrapper that delegates unchanged to CryptoUtil.decryptWithKeystore.
     */
    public byte[] decryptWithKeystore(String encodedKey, SecretKeyWrapper keyWrapper) {
        return CryptoUtil.decryptWithKeystore(encodedKey, keyWrapper);
    }

    /**
     * Moves the secret key, ID token and snonce from the legacy store into this store.
     */
    public void upgradeToVersion1(Context context, SecureStorage legacyStore, byte[] secret) {
        // All writes in this step go through one editor and become visible together at the final
        // apply.
        SharedPreferences.Editor editor = prefs.edit();
        if (secret != null) {
            // Same condition as readSecret, so the secret is written in the format that readSecret
            // will later expect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isKeystoreMigrated()) {
                SecretKeyWrapper keyWrapper = KeyStoreHelper.getSecretKeyWrapper(context);
                try {
                    editor.putString("65204e19646c8b0039c45512750d87502440460efbb02f8dd75f5fbb78521510",
                            CryptoUtil.encryptWithKeystore(secret, keyWrapper));
                } catch (YConnectSecureException e) {
                    // The secret key is left unsaved when it cannot be encrypted.
                }
            } else {
                // Bit-inverted Base64; for example a byte 0x0F is stored as 0xF0 before encoding.
                editor.putString("65204e19646c8b0039c45512750d87502440460efbb02f8dd75f5fbb78521510",
                        CryptoUtil.invertToBase64(secret));
            }
        }
        // Copies the legacy "shared_id_token" entry into this store's cipher-text and IV pair,
        // using the same secret that upgradeToVersion2 later decrypts with.
        SecureStorage.copyEncryptedPair(editor, legacyStore,
                "4e279306f317aebcbd9e7ef4c0517fdc8351bcef83c72d231359659b27fe694f", "shared_id_token",
                "36e5da2b5b98c11ba1af94dcdefc8b2e880fe78601db70a06e1fff707dd12994", secret);
        SecureStorage.copyStringWithFallback(editor, legacyStore, "shared_snonce", null);
        // Sets both the old flag and the version, so getMigrationVersion returns 1 through either
        // branch.
        editor.putBoolean("account_migrated", true);
        editor.putInt("migration_version", 1);
        editor.apply();
    }

    /**
     * Decrypts the values stored as cipher text / IV pairs and stores them again under single keys.
     */
    public void upgradeToVersion2(byte[] secret) {
        // Turns three cipher-text and IV pairs into single-key values encrypted with the same
        // secret, then deletes all six pair keys and records version 2.
        SharedPreferences.Editor editor = prefs.edit();
        String idToken = getDecryptedString("4e279306f317aebcbd9e7ef4c0517fdc8351bcef83c72d231359659b27fe694f",
                "36e5da2b5b98c11ba1af94dcdefc8b2e880fe78601db70a06e1fff707dd12994", secret);
        String token = getDecryptedString("6f8e359e398825da9e54e7e9983fabaf64a83d267830eafb9e40caca2e5294f5",
                "f4363803731b4bb020f581577cd25c25dc1ab64601e5b39c58d865be40179634", secret);
        String tokenV2 = getDecryptedString("c9b2050e4e5879f1cfaa814c0a1669e8ad1d69f78217a8c29f650df93857ecb0",
                "94562287290f7f35ae72a9c5226bd55c8a7050f25ca4ded0674572e9f4aa8a06", secret);
        // Writes the ID token, access token and v2 token under single keys.
        putEncryptedString(idToken, secret, "ccc80ad95857d4ad202eef238d5f98c4a767385f9910d47b75c79f07194ded62");
        putEncryptedString(token, secret, "74e2e7ee381fb2ee084cc9b125391d1a7d316fc05f9577f968c4e3631c2b7264");
        putEncryptedString(tokenV2, secret, "87ba11ff889428d4ac285e8d1d74b1a8505e3ca96186fe8e8b864043e0357de0");
        // The removals and the version number reach storage only at the apply below.
        editor.remove("4e279306f317aebcbd9e7ef4c0517fdc8351bcef83c72d231359659b27fe694f");
        editor.remove("36e5da2b5b98c11ba1af94dcdefc8b2e880fe78601db70a06e1fff707dd12994");
        editor.remove("6f8e359e398825da9e54e7e9983fabaf64a83d267830eafb9e40caca2e5294f5");
        editor.remove("f4363803731b4bb020f581577cd25c25dc1ab64601e5b39c58d865be40179634");
        editor.remove("c9b2050e4e5879f1cfaa814c0a1669e8ad1d69f78217a8c29f650df93857ecb0");
        editor.remove("94562287290f7f35ae72a9c5226bd55c8a7050f25ca4ded0674572e9f4aa8a06");
        editor.putInt("migration_version", 2);
        editor.apply();
    }

    /**
     * Replaces the v2 token with a freshly encrypted value in which the IV is prepended to the
     * cipher text; CryptoUtil.decryptCombined reads that format back with the same secret.
     */
    public void upgradeToVersion6(String token, byte[] secret) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("87ba11ff889428d4ac285e8d1d74b1a8505e3ca96186fe8e8b864043e0357de0",
                CryptoUtil.encryptToCombinedBase64(token, secret));
        editor.putInt("migration_version", 6);
        editor.apply();
    }

    public void setAccountMigrated(boolean migrated) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("account_migrated", migrated);
        editor.apply();
    }

    /**
     * Overwrites the step number directly, bypassing the upgrade methods.
     */
    public void setMigrationVersion(int version) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("migration_version", version);
        editor.apply();
    }

    public int getLatestMigrationVersion() {
        // Matches the highest number any upgradeToVersionN method here writes.
        return 6;
    }

}
