/*
 * Keeps one account's tokens in Android SharedPreferences through the inherited prefs and moves
 * data between storage layouts. A constructor picks the file. For version 2 it opens a shared file
 * and appends the account suffix to the five token key fields, so every later access through those
 * fields hits per-account keys while literal keys stay unsuffixed. saveEncryptedSession fills this
 * storage from another one, migrateLegacyTokens turns separate IV and ciphertext entries into
 * single encrypted strings on fixed keys, and copyFrom moves those fixed entries onto this
 * instance's keys. Writes are batched in editors and committed with apply.
 */
package jp.co.weltalin.yconnect.data.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import javax.crypto.BadPaddingException;

import jp.co.weltalin.yconnect.core.oauth2.OAuthToken;
import jp.co.weltalin.yconnect.data.util.CookieUtil;
import jp.co.weltalin.yconnect.data.util.CryptoUtil;

/**
 * Stores token data for one account, either in a file of its own or in a shared file where each
 * key has an account suffix.
 */
public class YidStorage extends SecureStorage {

    // token情報を保持する際のキー(ハッシュ)
    private String EXPIRATION_KEY = "bd6ac3e0466617f17c2f166c93f687b9ca733f0fa788b7292c73c016dfc44d33";
    /**
     * This field and the next two start as the literals that migrateLegacyTokens writes the
     * re-encrypted tokens to, and copyFrom reads those literals back from another storage. Only
     * openSuffixedStorage changes these fields.
     */
    private String ACCESS_TOKEN_KEY = "60deb2098e8f80def80e84adb7938f6526478a8d8d9ee2452bc2f674a3150771";
    private String REFRESH_TOKEN_KEY = "9d94f08cda304f433b319faff2d3b05608dcf0f208a70107c6c3ca4c8eca4b3b";
    private String ID_TOKEN_KEY = "e0d6155a8a711dd59abbff34efe3d1a7bd387240af5d1c99b3ff47c7f22dd1a0";
    /**
     * Starts as the literal that migrateLegacyTokens writes the re-encrypted user info JSON to, so
     * in an unsuffixed file removeTokenExtra drops that migrated value.
     */
    private String TOKEN_EXTRA = "f71be584c3a235564a702e9653974105cfa19f31036ae15f578a752d60b8ce58";

    /**
     * Stays empty unless openSuffixedStorage runs. The key fields already include the suffix, so
     * no method appends it again.
     */
    private String keySuffix = "";

    public YidStorage(final Context context, final String yconnectId, final int version) {
        // Only version 2 selects the shared file. Any other version behaves like the two-argument
        // constructor.
        if (version == 2) {
            openSuffixedStorage(context, yconnectId);
        } else {
            openSecretStorage(context, yconnectId);
        }
    }

    /**
     * Always opens the per-account file, with unsuffixed keys.
     */
    public YidStorage(final Context context, final String yconnectId) {
        openSecretStorage(context, yconnectId);
    }

    private void openSecretStorage(final Context context, final String yconnectId) {
        // yconnectId must not be null. It is lowercased, so IDs that differ only in case share one
        // file.
        final String fileName = "YConnectSecret4" + yconnectId.toLowerCase();
        // Every constructor path reaches this call before any method uses the inherited prefs.
        openPreferences(context, fileName);
    }

    private void openSuffixedStorage(final Context context, final String yconnectId) {
        // Every version 2 instance opens this one fixed name, whatever yconnectId is.
        final String fileName = "d9e396d683af4a394e2a36d34b930c071eb653395296d6b204e893b76941728";
        openPreferences(context, fileName);
        // The suffix keeps accounts apart inside the shared file. Unlike the file name, the ID is
        // not lowercased here: for "Abc", EXPIRATION_KEY ends in "_Abc".
        final String suffix = "_" + yconnectId;
        keySuffix = suffix;

        // These are instance fields, so each instance carries only its own suffix.
        EXPIRATION_KEY += keySuffix;
        ACCESS_TOKEN_KEY += keySuffix;
        REFRESH_TOKEN_KEY += keySuffix;
        ID_TOKEN_KEY += keySuffix;
        TOKEN_EXTRA += keySuffix;
    }

    /**
     * Every value from old is collected in one editor and committed by a single apply. The keys
     * are fixed literals and get no suffix, even when this storage uses one.
     */
    public void saveEncryptedSession(final Context context, SecureStorage old, final byte[] secretKey) {
        SharedPreferences.Editor editor = prefs.edit();

        // These new IV keys are the ones migrateLegacyTokens later reads to decrypt the access,
        // refresh and ID tokens.
        copyStringWithFallback(editor, old, "4e60513eaf92e2958d0739df1c3957c12e6f2a24844147094a2ba3bac574b653", "iv_access_token");
        copyStringWithFallback(editor, old, "460cdf97911ec3e89b2c45d814c3b037f98066c298d02bfd1a52a458c5d7ad21", "iv_refresh_token");
        copyStringWithFallback(editor, old, "e9f569e1fcbe513b9320dc93f348e7ab9bf15ed949f2bfe9fd59f4ccce19a8c6", "iv_id_token");

        // When only a value under the old key exists and it has no IV, it is encrypted here with
        // secretKey.
        copyEncryptedPair(editor, old, "f85fec9e150311ad8316ccfe1c9d375219c3c03e8b16c7e81afaf99ecaeec527", "id_token_string", "775a52c0fb4aad4e3fa1b568ff8b6edb61192caecbf8552cf3873711fb69c8d3", secretKey);
        // This ciphertext and IV land on the keys that migrateLegacyTokens decrypts and moves to
        // the TOKEN_EXTRA literal.
        copyEncryptedPair(editor, old, "9af17d2ed3cda6380e134c1b097ef7b2cf7f034c021f8e20259049cf046b6c71", "user_info_json", "47b705993617d4f96073ec87b1d920baee27fadd4323690359ce79b85a7eb8e9", secretKey);


        // These values are copied exactly as stored and are not encrypted.
        copyStringWithFallback(editor, old, "4ba602b5a685df15fca8c6e049c0550bf668b431e9758e944b48f3e76bc3ecd4", "access_token");
        copyStringWithFallback(editor, old, "6c824634371a742476e06ef6565a7eb1dda8b2ee1aa7420029295215a3242c2f", "refresh_token");
        // Expiration values use -1 to mean absent, and absent values are skipped rather than
        // written.
        copyLongWithFallback(editor, old, "bd6ac3e0466617f17c2f166c93f687b9ca733f0fa788b7292c73c016dfc44d33", "access_token_exp");
        copyStringWithFallback(editor, old, "f029e50fcd09f511f8ca991cde2a36568dd18f8e021939e4ddbd46079e021e06", "iss");
        copyStringWithFallback(editor, old, "4275d71e90f7f09f9dcbba2aeeaafb3f30576780bc4d5419ff086d1c6f02a654", "aud");
        // getUserId reads this key and decrypts it with the ID token's IV copied above.
        copyStringWithFallback(editor, old, "f892c283def3e74235e163ec4fee54de34a0d5e3d7eb87b42189f413a0be6841", "user_id");
        copyLongWithFallback(editor, old, "dd7a946de80abf41797036335be60bf207f3262c6429f4993005d91f174ecf07", "exp");
        copyLongWithFallback(editor, old, "3df05ba6053db552571d26c662c79f7363a804a352f6e0187c1d9a9382cdbaae", "iat");
        // A null old key turns off the fallback. A missing nonce writes null, which removes the
        // key.
        copyStringWithFallback(editor, old, "nonce", null);

        // The pair token is added to the same editor, so the single apply below commits it
        // together with the copied values.
        putEncryptedTokens(context, secretKey, editor);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the values but a process crash may lose them.
        editor.apply();
    }

    /**
     * Only the five token keys are removed. Pair token and user ID entries stay.
     */
    public void removeStoredTokens() {
        SharedPreferences.Editor editor = prefs.edit();
        // In version 2 storage these field keys carry the suffix, so only this account's entries
        // leave the shared file.
        editor.remove(EXPIRATION_KEY);
        editor.remove(ACCESS_TOKEN_KEY);
        editor.remove(REFRESH_TOKEN_KEY);
        editor.remove(ID_TOKEN_KEY);
        editor.remove(TOKEN_EXTRA);
        editor.apply();
    }

    /**
     * removeKey gets the field key, so in version 2 storage only this account's extra entry is
     * dropped.
     */
    public void removeTokenExtra() {
        removeKey(TOKEN_EXTRA);
    }

    public OAuthToken getAccessToken() {
        // Null comes back when either the access token or its expiration is missing. A missing
        // refresh token does not cause null.
        String accessToken = getString(ACCESS_TOKEN_KEY);
        if (TextUtils.isEmpty(accessToken)) {
            return null;
        }
        // -1 is the marker for a missing value, as in copyLongWithFallback.
        final long exp = prefs.getLong(EXPIRATION_KEY, -1);
        if (exp == -1) {
            return null;
        }

        String refreshToken = getString(REFRESH_TOKEN_KEY);
        return new OAuthToken(accessToken, exp, refreshToken);
    }

    public String getIdToken() {
        return getString(ID_TOKEN_KEY);
    }

    /**
     * Only this one key is removed, with its own apply. The separate IV and ciphertext pair token
     * keys are removed by migrateLegacyTokens instead.
     */
    public void removeLegacyKey() {
        SharedPreferences.Editor editor = prefs.edit();
        // This is the same key that migrateLegacyTokens writes the pair token to.
        editor.remove("a66675c5c30cf16210461afc87dc495c3279ba81cf491256dfd30e104201603c");
        editor.apply();
    }

    public boolean isIdTokenEmpty() {
        String idToken = getIdToken();
        // TextUtils.isEmpty counts both null and "" as empty.
        return TextUtils.isEmpty(idToken);
    }

    // 旧形式で保存されたtokenを復号し、新しいキーで暗号化して保存し直す。
    public void migrateLegacyTokens(byte[] secretKey) {

        // This editor is used only for the removals below. The re-encrypted values are written by
        // separate putEncryptedString calls before it.
        SharedPreferences.Editor editor = prefs.edit();

        // Each read pairs a ciphertext key with its IV key, and these are exactly the pairs that
        // saveEncryptedSession copies in.
        String accessToken = getDecryptedString("4ba602b5a685df15fca8c6e049c0550bf668b431e9758e944b48f3e76bc3ecd4", "4e60513eaf92e2958d0739df1c3957c12e6f2a24844147094a2ba3bac574b653", secretKey);
        String refreshToken = getDecryptedString("6c824634371a742476e06ef6565a7eb1dda8b2ee1aa7420029295215a3242c2f", "460cdf97911ec3e89b2c45d814c3b037f98066c298d02bfd1a52a458c5d7ad21", secretKey);
        String idTokenString = getDecryptedString("f85fec9e150311ad8316ccfe1c9d375219c3c03e8b16c7e81afaf99ecaeec527", "775a52c0fb4aad4e3fa1b568ff8b6edb61192caecbf8552cf3873711fb69c8d3", secretKey);
        // The user ID is decrypted with the IV stored for the ID token, as getUserId does.
        String userId = getDecryptedString("f892c283def3e74235e163ec4fee54de34a0d5e3d7eb87b42189f413a0be6841", "e9f569e1fcbe513b9320dc93f348e7ab9bf15ed949f2bfe9fd59f4ccce19a8c6", secretKey);

        String userInfoJsonString = getDecryptedString("9af17d2ed3cda6380e134c1b097ef7b2cf7f034c021f8e20259049cf046b6c71", "47b705993617d4f96073ec87b1d920baee27fadd4323690359ce79b85a7eb8e9", secretKey);
        // This is the pair that putEncryptedTokens writes from the cookies during
        // saveEncryptedSession.
        String pairToken = getDecryptedString("d7ea98732e254f78198222d0ad92b1f7d48c7a57f0e8a46207f43a9aaa96f6f7", "a823c02f8ae390d0083aa8687e8f1588d7a61dd59e52d18eccd26ff5cee42b4a", secretKey);

        // Each value is written as a single combined string with no separate IV key. A value that
        // did not decrypt is skipped here, but its old keys are still removed below.
        putEncryptedString(accessToken, secretKey, "60deb2098e8f80def80e84adb7938f6526478a8d8d9ee2452bc2f674a3150771");
        // The targets are fixed literals equal to the unsuffixed token fields, so in version 2
        // storage the migrated values sit beside this account's suffixed keys, not on them.
        // copyFrom reads exactly these literals.
        putEncryptedString(refreshToken, secretKey, "9d94f08cda304f433b319faff2d3b05608dcf0f208a70107c6c3ca4c8eca4b3b");
        putEncryptedString(idTokenString, secretKey, "e0d6155a8a711dd59abbff34efe3d1a7bd387240af5d1c99b3ff47c7f22dd1a0");
        // The new user ID key is one of those that removeLegacyEntries and removeUserEntries
        // delete.
        putEncryptedString(userId, secretKey, "d0ff38a5a108b12391a2d8204e743588ead575783542d2e561b39e25ac154e46");
        putEncryptedString(userInfoJsonString, secretKey, "f71be584c3a235564a702e9653974105cfa19f31036ae15f578a752d60b8ce58");
        putEncryptedString(pairToken, secretKey, "a66675c5c30cf16210461afc87dc495c3279ba81cf491256dfd30e104201603c");

        // These removals are committed by the apply below, after all the new values have been
        // queued.
        editor.remove("4ba602b5a685df15fca8c6e049c0550bf668b431e9758e944b48f3e76bc3ecd4");
        editor.remove("4e60513eaf92e2958d0739df1c3957c12e6f2a24844147094a2ba3bac574b653");
        editor.remove("6c824634371a742476e06ef6565a7eb1dda8b2ee1aa7420029295215a3242c2f");
        editor.remove("460cdf97911ec3e89b2c45d814c3b037f98066c298d02bfd1a52a458c5d7ad21");
        editor.remove("f85fec9e150311ad8316ccfe1c9d375219c3c03e8b16c7e81afaf99ecaeec527");
        editor.remove("775a52c0fb4aad4e3fa1b568ff8b6edb61192caecbf8552cf3873711fb69c8d3");
        editor.remove("f892c283def3e74235e163ec4fee54de34a0d5e3d7eb87b42189f413a0be6841");
        editor.remove("e9f569e1fcbe513b9320dc93f348e7ab9bf15ed949f2bfe9fd59f4ccce19a8c6");
        editor.remove("9af17d2ed3cda6380e134c1b097ef7b2cf7f034c021f8e20259049cf046b6c71");
        editor.remove("47b705993617d4f96073ec87b1d920baee27fadd4323690359ce79b85a7eb8e9");
        editor.remove("d7ea98732e254f78198222d0ad92b1f7d48c7a57f0e8a46207f43a9aaa96f6f7");
        editor.remove("a823c02f8ae390d0083aa8687e8f1588d7a61dd59e52d18eccd26ff5cee42b4a");
        editor.apply();
    }

    public void removeIdToken() {
        removeKey(ID_TOKEN_KEY);
    }

    /**
     * Clears the plain identity entries and the migrated user ID. The tokens, the pair token and
     * the user info stay.
     */
    public void removeLegacyEntries(byte[] secretKey) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.remove("nonce");
        // These are the same six keys that removeUserEntries removes.
        editor.remove("d0ff38a5a108b12391a2d8204e743588ead575783542d2e561b39e25ac154e46");
        editor.remove("f029e50fcd09f511f8ca991cde2a36568dd18f8e021939e4ddbd46079e021e06");
        editor.remove("4275d71e90f7f09f9dcbba2aeeaafb3f30576780bc4d5419ff086d1c6f02a654");
        editor.remove("dd7a946de80abf41797036335be60bf207f3262c6429f4993005d91f174ecf07");
        editor.remove("3df05ba6053db552571d26c662c79f7363a804a352f6e0187c1d9a9382cdbaae");

        editor.apply();
    }

    /**
     * The order of removals inside one editor has no effect, and all six go in the single apply.
     */
    public void removeUserEntries() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("f029e50fcd09f511f8ca991cde2a36568dd18f8e021939e4ddbd46079e021e06");
        editor.remove("4275d71e90f7f09f9dcbba2aeeaafb3f30576780bc4d5419ff086d1c6f02a654");
        editor.remove("d0ff38a5a108b12391a2d8204e743588ead575783542d2e561b39e25ac154e46");
        editor.remove("nonce");
        editor.remove("dd7a946de80abf41797036335be60bf207f3262c6429f4993005d91f174ecf07");
        editor.remove("3df05ba6053db552571d26c662c79f7363a804a352f6e0187c1d9a9382cdbaae");
        editor.apply();
    }

    /**
     * The fixed, unsuffixed keys of oldStorage are written under this instance's keys, which carry
     * the suffix in version 2 storage. The pair token and user ID are not copied.
     */
    public void copyFrom(YidStorage oldStorage) {
        SharedPreferences.Editor editor = prefs.edit();

        // 移行元に値がない場合は、null または-1(expirationは)が保存されてしまうので上書きしない
        final long exp = oldStorage.prefs.getLong("bd6ac3e0466617f17c2f166c93f687b9ca733f0fa788b7292c73c016dfc44d33", -1);
        if (exp != -1) {
            // For a version 2 instance with ID "Abc", a value found under the unsuffixed
            // expiration literal is written under that literal plus "_Abc".
            editor.putLong(EXPIRATION_KEY, exp);
        }
        String key = oldStorage.getString("60deb2098e8f80def80e84adb7938f6526478a8d8d9ee2452bc2f674a3150771");
        // An empty or missing string is skipped, so a value this storage already holds under the
        // same key is kept.
        if (!TextUtils.isEmpty(key)) {
            editor.putString(ACCESS_TOKEN_KEY, key);
        }
        String rKey = oldStorage.getString("9d94f08cda304f433b319faff2d3b05608dcf0f208a70107c6c3ca4c8eca4b3b");
        if (!TextUtils.isEmpty(rKey)) {
            editor.putString(REFRESH_TOKEN_KEY, rKey);
        }
        String idToken = oldStorage.getString("e0d6155a8a711dd59abbff34efe3d1a7bd387240af5d1c99b3ff47c7f22dd1a0");
        if (!TextUtils.isEmpty(idToken)) {
            editor.putString(ID_TOKEN_KEY, idToken);
        }
        String tokenExtra = oldStorage.getString("f71be584c3a235564a702e9653974105cfa19f31036ae15f578a752d60b8ce58");
        if (!TextUtils.isEmpty(tokenExtra)) {
            editor.putString(TOKEN_EXTRA, tokenExtra);
        }

        editor.apply();
    }

    /**
     * Writes under the field key, so a version 2 instance stores the ID token under the suffixed
     * key.
     */
    public void setIdToken(String idToken) {
        putString(ID_TOKEN_KEY, idToken);
    }

    public void removeAccessToken() {
        SharedPreferences.Editor editor = prefs.edit();
        // The ID token and the extra data are kept.
        editor.remove(ACCESS_TOKEN_KEY);
        editor.remove(EXPIRATION_KEY);
        editor.remove(REFRESH_TOKEN_KEY);
        editor.apply();
    }

    /**
     * Only fills the caller's editor and never applies it, so nothing is stored until the caller
     * applies. saveEncryptedSession does that with its single apply.
     */
    private void putEncryptedTokens(final Context context, final byte[] secretKey, final SharedPreferences.Editor editor) {
        // The pair token is whatever cookie string CookieUtil returns for this context.
        String pairToken = CookieUtil.getCookies(context);
        // Nothing is written when there are no cookies, so an existing pair token stays.
        if (TextUtils.isEmpty(pairToken)) {
            return;
        }
        CryptoUtil.EncryptedData pair = CryptoUtil.encryptToPair(pairToken, secretKey);

        // Here the IV and the ciphertext go under separate keys, unlike putEncryptedString.
        editor.putString("a823c02f8ae390d0083aa8687e8f1588d7a61dd59e52d18eccd26ff5cee42b4a", pair.getIv());
        editor.putString("d7ea98732e254f78198222d0ad92b1f7d48c7a57f0e8a46207f43a9aaa96f6f7", pair.getCipherText());

    }

    public void saveAccessToken(OAuthToken token) {
        SharedPreferences.Editor editor = prefs.edit();
        // token must not be null. Its expiration is written as given, so an expiration of -1 reads
        // back as missing and getAccessToken then returns null.
        editor.putString(ACCESS_TOKEN_KEY, token.getAccessToken());
        editor.putLong(EXPIRATION_KEY, token.getExpiration());

        String refreshToken = token.getRefreshToken();
        // A token without a refresh token keeps the refresh token already stored instead of
        // removing it.
        if (!TextUtils.isEmpty(refreshToken)) {
            editor.putString(REFRESH_TOKEN_KEY, refreshToken);
        }
        editor.apply();
    }

    public String getUserId(byte[] secretKey) {

        // migrateLegacyTokens removes both primary keys read here and stores the user ID under
        // another key.
        final String userId = getStringWithFallback(this, "f892c283def3e74235e163ec4fee54de34a0d5e3d7eb87b42189f413a0be6841", "user_id");
        // A missing or empty user ID is returned as it is, without decrypting.
        if (TextUtils.isEmpty(userId)) {
            return userId;
        }
        final String idTokenIv = getStringWithFallback(this, "e9f569e1fcbe513b9320dc93f348e7ab9bf15ed949f2bfe9fd59f4ccce19a8c6", "iv_id_token");

        try {
            return CryptoUtil.decryptPair(userId, idTokenIv, secretKey);
        } catch (BadPaddingException e) {
            // A failed padding check gives null, the same result as a missing user ID.
            return null;
        }
    }
}
