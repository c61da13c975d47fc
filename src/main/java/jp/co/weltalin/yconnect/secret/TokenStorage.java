/*
 * Keeps each account's login session data encrypted on the device and moves older stored layouts
 * forward to the current one. A single AES key, cached in secretKey and loaded once by
 * loadSecretKey, encrypts nearly every value, and from API 23 that key may itself be wrapped by a
 * keystore key. The shared SecretStore holds the encrypted login YID, the encrypted map from YID
 * to account key (a random UUID), the shared ID tokens, the snonce and the FIDO logs. Per-account
 * tokens live in a YidStorage named by that UUID, so most per-account reads and writes first
 * resolve or create the UUID through getSavedAccountKey. migrateStorage steps the stored migration
 * version through private migrateVnToVn+1 methods, re-reading the version after each step.
 */
package jp.co.weltalin.yconnect.secret;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.signature.ConvertUtils;
import jp.co.weltalin.yconnect.core.oauth2.OAuthToken;
import jp.co.weltalin.yconnect.core.oidc.idtoken.IdToken;
import jp.co.weltalin.yconnect.core.oidc.idtoken.IdTokenException;
import jp.co.weltalin.yconnect.core.ult.UltLogger;
import jp.co.weltalin.yconnect.data.cipher.AesCipher;
import jp.co.weltalin.yconnect.data.storage.AccountKeyMap;
import jp.co.weltalin.yconnect.data.storage.FidoLogList;
import jp.co.weltalin.yconnect.data.storage.SecretStore;
import jp.co.weltalin.yconnect.data.storage.YidStorage;
import jp.co.weltalin.yconnect.data.util.CryptoUtil;
import jp.co.weltalin.yconnect.data.util.YidUtils;
import jp.co.weltalin.yconnect.security.keystore.KeyStoreHelper;
import jp.co.weltalin.yconnect.security.keystore.SecretKeyWrapper;
import jp.co.weltalin.yconnect.security.keystore.YConnectSecureException;

/**
 * Singleton reached only through getInstance, so the lazily created store and the cached key below
 * are shared by every caller in the process.
 */
public final class TokenStorage {

    private static final String TAG = TokenStorage.class.getSimpleName();

    // 保持するアカウント数の上限
    private int maxAccountKeys = 1;

    /**
     * Created on first use by getStorage with whatever Context arrives first, then reused for the
     * life of the singleton.
     */
    private SecretStore storage;

    /**
     * Raw AES key used for all encryption and decryption here. It stays null until loadSecretKey
     * or migrateV0ToV1 sets it, and resetSecretKey sets it back to null so the next access reloads
     * it from the store.
     */
    private byte[] secretKey = null;

    private static TokenStorage instance;

    /**
     * Private, so instances come only from getInstance.
     */
    private TokenStorage() {}

    // デフォルトSharedPreferenceを使う(ver0)保存場所のマイグレーション
    private void migrateV0ToV1(@NonNull final Context context) {
        // デフォルトストレージ(v1)を取得
        SecretStore storage = getStorage(context);

        // v0 のデータ取得
        // 既存のロジックに担保するべく default_yid を指定
        YidStorage tokenStorage0 = new YidStorage(context, "default_yid");

        // デフォルトSharedPreferenceより鍵読み込み
        byte[] localKey = storage.readSecret(context, tokenStorage0);

        // No v0 key means there is no v0 data to carry over. The version jumps straight to the
        // store's latest value, and migrateStorage re-reads it after this step rather than
        // assuming 1.
        if (localKey == null) {

            // v0 の鍵なければ無操作でマイグレーションを最新バージョンへ
            storage.setAccountMigrated(true);
            storage.setMigrationVersion(storage.getLatestMigrationVersion());
            return;
        }
        // ローカルキーを準備
        secretKey = localKey;

        // The v0 user ID is decrypted with the v0 key. An empty result skips the per-YID copy, but
        // the default entry is still upgraded below.
        String currentID = tokenStorage0.getUserId(localKey);

        if (!TextUtils.isEmpty(currentID)) {

            // 新しい場所(v1)に、既存(v0)のデータをコピー
            YidStorage tokenStorage = getYidStorage(context, currentID);
            // 新しい場所(YIDごと)に移動
            tokenStorage.saveEncryptedSession(context, tokenStorage0, localKey);

            // 新しい場所(default)にIDを保存する
            CryptoUtil.EncryptedData encryptedCurrentId = CryptoUtil.encryptToPair(currentID, localKey);
            // The ID is saved as separate cipher text and IV, the pair form that getYidListFromV1
            // decrypts with decryptPair and then splits on commas.
            storage.saveLegacyToken(encryptedCurrentId.getCipherText(), encryptedCurrentId.getIv());
        }
        // 最後に、default_yidを新しい場所に移動
        storage.upgradeToVersion1(context, tokenStorage0, localKey);
    }

    /**
     * Reads the YID list from the v1 pair-encrypted entry and hands the current key to each
     * per-YID storage's migrateLegacyTokens. The store is then marked version 2. If the list
     * cannot be read, the step returns null but the version is still raised.
     */
    private void migrateV1ToV2(@NonNull final Context context) {
        // デフォルトストレージ(v1)を取得
        SecretStore storage = getStorage(context);

        // When this runs right after migrateV0ToV1 in the same migrateStorage call, the key that
        // step cached is reused. Otherwise it is loaded from the store.
        byte[] localKey  = getSecretKey(context);

        // v1 からID一覧を読み込む
        List<String> currentYIDList = getYidListFromV1(storage, localKey);
        // 読み込んだID一覧の各々のYIDに操作
        if (currentYIDList != null) {
            for (String currentYID : currentYIDList) {
                // openYidStorage lower-cases the YID, so the YID-named storage is addressed in
                // lower case in this step.
                YidStorage tokenStorage = openYidStorage(context, currentYID);
                // YIDごとの詳細データの暗号化もとを変更
                tokenStorage.migrateLegacyTokens(localKey);
            }
        }
        // バージョン２へ更新
        storage.upgradeToVersion2(localKey);
    }

    /**
     * From version 2 the YID list is read from the token-v2 entry in combined form
     * (getYidListFromStorage) rather than from the v1 pair. Each YID's storage is opened with the
     * YID exactly as listed.
     */
    private void migrateV2ToV3(@NonNull final Context context) {
        // デフォルトストレージ(v1)を取得
        SecretStore storage = getStorage(context);

        byte[] localKey  = getSecretKey(context);

        // ストレージからID一覧を読み込む
        List<String> currentYIDList = getYidListFromStorage(storage, localKey);
        // 読み込んだID一覧の各々のYIDに操作
        if (currentYIDList != null) {
            for (String currentYID : currentYIDList) {
                // Opened under the YID as stored, without the lower-casing that getYidStorage
                // applies.
                YidStorage tokenStorage = new YidStorage(context, currentYID);
                // YIDごとの詳細データから不要なものを除去
                tokenStorage.removeLegacyEntries(localKey);
            }
        }


        // バージョン３へ更新
        storage.upgradeToVersion3(localKey);
    }


    /**
     * Finds the first listed YID whose storage has no ID token, strips its legacy entries and
     * removes it from the YID list. It then marks version 4 and clears the "default_yid" storage.
     */
    private void migrateV3ToV4(@NonNull final Context context) {
        // デフォルトストレージ(v1)を取得
        SecretStore storage = getStorage(context);

        byte[] localKey  = getSecretKey(context);
        // Stays null when no YID qualifies or the list is unreadable, and in that case the list is
        // left untouched.
        String loginYid = null;

        // ストレージからID一覧を読み込む
        List<String> currentYIDList = getYidListFromStorage(storage, localKey);
        // 読み込んだID一覧の各々のYIDに操作
        if (currentYIDList != null) {
            for (String currentYID : currentYIDList) {
                YidStorage tokenStorage = new YidStorage(context, currentYID);

                // IDトークンが格納されていない最初のYIDを処理対象とする
                if ( tokenStorage.isIdTokenEmpty() ) {
                    // YIDごとの詳細データから不要なものを除去
                    tokenStorage.removeLegacyEntries(localKey);
                    // ログインYIDにしておく
                    loginYid = currentYID;
                    // Only the first matching YID is handled; YIDs after it are not examined.
                    break;
                }
            }
        }

        if (!TextUtils.isEmpty(loginYid)) {
            // deleteLoginYidFromList rewrites the list without this YID and clears the store's
            // token entry if the YID was the current login YID.
            deleteLoginYidFromList(context, loginYid);
        }


        // バージョン４へ更新
        storage.upgradeToVersion4(localKey);

        // default_yid を明示的に削除する
        new YidStorage(context, "default_yid").clearAll();
    }

    /**
     * Calls removeLegacyKey on every listed YID's storage, opened under the YID as stored, then
     * marks version 5 without needing the key.
     */
    private void migrateV4ToV5(@NonNull final Context context) {
        // デフォルトストレージ(v1)を取得
        SecretStore storage = getStorage(context);
        // The key is needed only to decrypt the YID list; upgradeToVersion5 is called without it.
        byte[] localKey = getSecretKey(context);

        List<String> currentYIDList = getYidListFromStorage(storage, localKey);
        if (currentYIDList != null) {
            for (String currentYID : currentYIDList) {
                new YidStorage(context, currentYID).removeLegacyKey();
            }
        }

        // バージョン４から５へ更新
        storage.upgradeToVersion5();
    }

    /* YConnectSecret4系に溜まったデータを、UUIDごとの保存場所に集約する */
    private void migrateV5ToV6(@NonNull final Context context) {
        // Reads both the YID list and the raw decrypted token-v2 string: the first drives the
        // copy, the second shows whether UUIDs were already assigned.
        SecretStore storage = getStorage(context);

        byte[] localKey  = getSecretKey(context);

        // ストレージからID一覧を読み込む
        List<String> currentYIDList = getYidListFromStorage(storage, localKey);

        // uuidとの関連付けができている可能性があるか否か
        String currentYIDString = getYidStringFromStorage(storage, localKey);

        // Collects the YID → UUID pairs that become the saved account map.
        AccountKeyMap alias = new AccountKeyMap();

        // A non-empty decrypted string is first tried as an account map; a null or empty one goes
        // straight to UUID assignment.
        if(!TextUtils.isEmpty(currentYIDString)) {
            // 既存で登録されているYID List からaliasクラスをつくる
            alias.loadFromJson(currentYIDString);

            if(alias.size() > 0) {
                // すでにUUIDが割り当てられている場合は保存して終了する
                storage.upgradeToVersion6(alias.toString(), localKey);
                // Already-mapped accounts keep their UUIDs; the per-YID copy and the file deletion
                // below are skipped.
                return;
            }
            // The string did not yield any entries, so anything loadFromJson left in the map is
            // dropped before rebuilding it from the list.
            alias.clear();
        }

        if(currentYIDList != null) {
            for(String yid : currentYIDList) {
                // UUIDの生成
                String newUuid = generateUuid();

                alias.putAccount(yid, newUuid);

                YidStorage baseStorage = new YidStorage(context, yid);
                // 新しい場所(UUID, v2 version)に、既存(v1)のデータをコピー
                YidStorage targetStorage = createYidStorage(context, newUuid, 2);
                // Copies the YID-named storage into a new format-2 storage named by the UUID,
                // which is where getYidStorageForAccount later looks.
                targetStorage.copyFrom(baseStorage);
            }
        }

        // The map is saved only after every copy has been made.
        storage.upgradeToVersion6(alias.toString(), localKey);

        // 旧形式(YConnectSecret4)の保存ファイルを削除
        if(currentYIDList != null) {

            for(String yid : currentYIDList) {
                // deleteSharedPreferences exists only from API 24, so on older devices the old
                // per-YID files are left in place.
                if (Build.VERSION.SDK_INT >= 24) {
                    // The file name is the "YConnectSecret4" prefix joined to the lower-cased YID.
                    context.deleteSharedPreferences("YConnectSecret4" + yid.toLowerCase());
                }
            }
        }
    }

    /**
     * Lazily creates the single instance; the method is synchronized so concurrent first calls
     * cannot create two.
     */
    public static synchronized TokenStorage getInstance() {
        if(instance == null) {
            instance = new TokenStorage();
        }

        return instance;
    }

    /**
     * Returns the one SecretStore for this instance; the Context given on later calls is not used.
     */
    @NonNull
    private SecretStore getStorage(@NonNull final Context context) {
        if(storage == null) {
            storage = new SecretStore(context);
        }
        return storage;
    }

    /**
     * Fast path that returns the cached key without taking the lock. Only a null cache falls
     * through to the synchronized loadSecretKey.
     */
    @NonNull
    private byte[] getSecretKey(@NonNull final Context context) {
        if (secretKey != null) {
            return secretKey;
        }

        return loadSecretKey(context);
    }

    /**
     * Chooses among three cases. No stored secret: a new key is generated. A keystore-wrapped
     * secret on API 23 or higher: it is unwrapped. Otherwise the stored string is read as plain
     * Base64. The result is cached in secretKey and returned.
     */
    @NonNull
    private synchronized byte[] loadSecretKey(@NonNull final Context context) {
        // Re-checked under the lock so a thread that waited here does not load or generate a
        // second key.
        if (secretKey != null) {
            // double-checked locking
            return secretKey;
        }

        SecretStore storage = getStorage(context);

        byte[] key = null;

        final String storedSecret = storage.getSecretKey();
        if (TextUtils.isEmpty(storedSecret)) {
            // データなし
            key = null;
        } else {
            // isSecretKeyEncrypted needs both the keystore-migrated flag and a non-empty stored
            // secret.
            if(Build.VERSION.SDK_INT >= 23 && isSecretKeyEncrypted(context)) {
                // データあり かつ Android6.0以上 かつ 鍵暗号化されている

                SecretKeyWrapper secretKeyWrapper = KeyStoreHelper.getSecretKeyWrapper(context);

                // ロードしたシークレットKeyをKeyStoreで復号化
                // 復号できない場合は既存のデータを破棄し、鍵を作り直す
                try {
                    // Unwraps the stored key with the keystore key obtained just above.
                    key = storage.decryptWithKeystore(storedSecret, secretKeyWrapper);
                } catch (YConnectSecureException e) {

                    // The stored key cannot be recovered, so everything encrypted with it is
                    // unreadable. The token, auxiliary data, ID token, secret key and token-v2
                    // entries are cleared before a new key is made.
                    AppLogger.error(TAG, "Failed to decrypt the SecretKey.");
                    // 既存のデータ削除
                    storage.clearToken();
                    storage.clearAuxiliaryData();
                    storage.clearIdToken();
                    storage.clearSecretKey();
                    storage.clearTokenV2();

                    // Asks YJLoginManager for a login YID; the error event is sent only when that
                    // value is non-empty.
                    String yid = YJLoginManager.getInstance().getLoginYid();
                    if (!TextUtils.isEmpty(yid)) {
                        // Ult送信
                        UltLogger ult = new UltLogger(context, yid);
                        ult.sendEvent("getSecretKey_error", e.getMessage());
                    }

                    // 新しくKeyを生成
                    secretKey =  AesCipher.generateKey();
                    try {
                        // A failed save is swallowed so login can continue. The new key then
                        // exists only in the cached field, and the stored secret stays cleared.
                        storage.saveKeystoreSecretKey(CryptoUtil.encryptWithKeystore(secretKey, secretKeyWrapper));
                    } catch (YConnectSecureException e1) {
                        // 保存には失敗するが、ログインには成功するようにするため
                    }
                    // Returns early so the Base64 fallback and the generation step below are
                    // skipped for the replacement key.
                    return secretKey;
                }
            }
            if (key == null) {
                // Reached for a secret that is not keystore-wrapped, or on API below 23. The
                // stored string is decoded from Base64, the form saveSecretKey receives below.
                key = CryptoUtil.invertFromBase64(storedSecret);
            }
        }

        if (key == null) {
            // Runs when nothing was stored, or when decoding produced null.
            key = AesCipher.generateKey();
            if(Build.VERSION.SDK_INT < 23) {
                // Below API 23 the new key is saved at once in Base64. From API 23 this method
                // does not save it; encryptSecretKey wraps the cached key with the keystore and
                // saves that form.
                storage.saveSecretKey(CryptoUtil.invertToBase64(key));
            }
        }

        secretKey = key;

        return key;
    }

    /**
     * Encrypts the access token and any refresh token into combined Base64 with the shared key and
     * stores them in the account's UUID storage. The expiration is stored unencrypted. If the YID
     * has no account key yet, one is created first.
     */
    public synchronized void saveAccessToken(@NonNull final Context context,
                                             @NonNull final String loginYID,
                                             @NonNull final OAuthToken token) {
        if (TextUtils.isEmpty(loginYID)) {
            AppLogger.warn(TAG, "Failed to save AccessToken. YID is empty.");
            return;
        }
        // Checked at run time even though the parameter is annotated non-null.
        if (token == null) {
            AppLogger.warn(TAG, "Failed to save AccessToken. token is null.");
            return;
        }

        // ログインIDをキーに操作する ストレージを取得
        YidStorage yidStorage = getYidStorageForAccount(context, loginYID);

        // データ暗号化 Keyの取得
        byte[] secretKey = getSecretKey(context);

        // アクセストークンの暗号化
        String encryptedAccessToken = CryptoUtil.encryptToCombinedBase64(token.getAccessToken(), secretKey);

        // リフレッシュトークンの取得
        String refreshBase64Token = token.getRefreshToken();

        // 有効期限の取得
        long expiration = token.getExpiration();

        String refreshToken = null;
        // An empty or null refresh token is stored as null, and loadAccessToken then builds a
        // token without one.
        if (!TextUtils.isEmpty(refreshBase64Token)) {
            refreshToken = CryptoUtil.encryptToCombinedBase64(refreshBase64Token, secretKey);
        }

        // セット
        yidStorage.saveAccessToken(new OAuthToken(encryptedAccessToken, expiration, refreshToken));
    }

    /**
     * Removes the stored access token from the account's UUID storage.
     */
    public synchronized void deleteAccessToken(@NonNull final Context context,
                                               @NonNull final String loginYID) {
        if (TextUtils.isEmpty(loginYID)) {
            AppLogger.warn(TAG, "Failed to delete AccessToken. YID is empty.");
            return;
        }
        // Resolving the storage goes through getSavedAccountKey, so an unknown YID is registered
        // first, and that can evict the oldest account.
        YidStorage yidStorage = getYidStorageForAccount(context, loginYID);
        yidStorage.removeAccessToken();
    }

    public synchronized void deleteIdToken(@NonNull final Context context, @NonNull final String loginYID) {
        if (TextUtils.isEmpty(loginYID)) {
            AppLogger.warn(TAG, "Failed to delete IdToken. YID is empty.");
            return;
        }
        // Calls removeUserEntries on the account's UUID storage.
        YidStorage yidStorage = getYidStorageForAccount(context, loginYID);
        yidStorage.removeUserEntries();
    }


    /**
     * Acts on the current login YID read from the store, not on a YID the caller passes in.
     */
    public synchronized void deleteIdTokenString(@NonNull final Context context) {

        // ログインIDを取得
        String loginYID = getLoginYid(context);

        if (TextUtils.isEmpty(loginYID)) {
            AppLogger.warn(TAG, "Failed to delete IdTokenString. Please login.");
            return;
        }
        deleteIdTokenStringForYid(context, loginYID);
    }

    /* デフォルトSPに保存している v1SharedIdTokenの抹殺 */
    public synchronized void clearSharedIdTokenV1(@NonNull final Context context) {
        // Clears the auxiliary-data slot, where saveV1SharedIdToken writes.
        getStorage(context).clearAuxiliaryData();
    }

    /* デフォルトSPに保存している v2SharedIdTokenの抹殺 */
    public synchronized void clearSharedIdTokenV2(@NonNull final Context context) {
        // Clears the ID-token slot, where saveV2SharedIdToken writes.
        getStorage(context).clearIdToken();
    }


    /* userinfoを抹殺する */
    public synchronized void deleteUserInfo(@NonNull final Context context,
                                            @NonNull final String loginYID) {
        if (TextUtils.isEmpty(loginYID)) {
            AppLogger.warn(TAG, "Failed to delete UserInfo. YID is empty.");
            return;
        }

        // Calls removeTokenExtra on the account's UUID storage.
        YidStorage yidStorage = getYidStorageForAccount(context, loginYID);
        yidStorage.removeTokenExtra();
    }


    /**
     * Finds the account key (UUID) for a YID in the decrypted account map, using
     * YidUtils.findMatch against the stored IDs. If there is no match, it generates, registers and
     * saves a new one, so even a read-only caller can change the stored map.
     */
    public String getSavedAccountKey(@NonNull final Context context, String yid) {

        String currentYID = yid;
        if (TextUtils.isEmpty(currentYID)) {
            AppLogger.warn(TAG, "Failed to get savedAccountKey. YID is empty.");
            return null;
        }

        // UUIDをないなら作成して返す

        String ids = getYidListString(context);
        // The map is built from the decrypted token-v2 string, which may be null when nothing has
        // been saved yet.
        AccountKeyMap acm = new AccountKeyMap(ids);

        // yid に合致するIDをstringで取得する
        String savedAccountKey = acm.getAccountValue(YidUtils.findMatch(acm.getAccountIds(), currentYID));

        // まだ保存されていない場合
        if (TextUtils.isEmpty(savedAccountKey)) {
            // generateAccountKey adds the pair to this same map object, evicts past the account
            // limit and saves the result.
            savedAccountKey = generateAccountKey(context, currentYID, acm);
        }

        return savedAccountKey;
    }

    /* アクセストークン・更新トークン取得 */
    @Nullable
    public synchronized OAuthToken loadAccessToken(@NonNull final Context context,
                                                   @NonNull final String loginYID) {
        if (TextUtils.isEmpty(loginYID)) {
            AppLogger.warn(TAG, "Failed to load AccessToken. YID is empty.");
            return null;
        }

        // ログインIDをキーに操作する ストレージを取得
        YidStorage yidStorage = getYidStorageForAccount(context, loginYID);

        OAuthToken token = null;
        String decryptedAccessToken = null;
        String decryptedRefreshToken = null;

        // データ暗号化 Keyの取得
        byte[] secretKey = getSecretKey(context);

        // Holds the encrypted access and refresh tokens plus the unencrypted expiration, as
        // saveAccessToken stored them.
        OAuthToken encryptedToken = yidStorage.getAccessToken();

        if (encryptedToken == null) {
            return null;
        }

        // BadPaddingException means the stored value does not match the current key. The token is
        // deleted so later loads return null rather than failing again. Calling the synchronized
        // deleteAccessToken from here is allowed because Java monitors are reentrant.
        try {
            // アクセストークンの復号化
            decryptedAccessToken = CryptoUtil.decryptCombined(encryptedToken.getAccessToken(), secretKey);
        } catch (BadPaddingException e){
            AppLogger.warn(TAG, "Failed to load AccessToken. Secret key is invalid.");
            deleteAccessToken(context, loginYID);
            return null;
        }

        // 有効期限の取得
        long expiration = encryptedToken.getExpiration();

        // 更新トークンの復号化
        String encryptedRefreshToken = encryptedToken.getRefreshToken();
        // A null refresh token selects the two-argument constructor, mirroring the null that
        // saveAccessToken stores for an empty one.
        if (encryptedRefreshToken != null) {
            try {
                decryptedRefreshToken = CryptoUtil.decryptCombined(encryptedRefreshToken, secretKey);
            } catch (BadPaddingException e) {
                AppLogger.warn(TAG, "Failed to load AccessToken. Secret key is invalid.");
                deleteAccessToken(context, loginYID);
                return null;
            }
            token = new OAuthToken(decryptedAccessToken, expiration, decryptedRefreshToken);
        } else {
            token = new OAuthToken(decryptedAccessToken, expiration);
        }
        return token;
    }

    /* ログインYIDが保持する、アクセストークン・更新トークン取得 */
    @Nullable
    public synchronized OAuthToken loadLoginAccessToken(@NonNull final Context context) {

        // Reads the current login YID from the store; an empty result is treated as logged out.
        String loginYID = getLoginYid(context);

        if (TextUtils.isEmpty(loginYID)) {
            AppLogger.warn(TAG, "Failed to load AccessToken. Please login.");
            return null;
        }

        return loadAccessToken(context, loginYID);
    }

    /* IDトークン取得 */
    @Nullable
    public synchronized IdToken loadIdToken(@NonNull final Context context,
                                @NonNull final String loginYID) {
        if (TextUtils.isEmpty(loginYID)) {
            AppLogger.warn(TAG, "Failed to load IdToken. YID is empty.");
            return null;
        }

        // IDトークンを復号し形成
        String idTokenString = loadIdTokenStringForYid(context, loginYID);

        IdToken idTokenObject = null;

        // A null string covers a missing token, a missing YID and a failed decryption (which also
        // deletes it).
        if (idTokenString == null) {
            return null;
        }

        try {
            // A string that the IdToken constructor rejects is treated as corrupt; the account's
            // user entries are removed and null is returned.
            idTokenObject = new IdToken(idTokenString);
        } catch (IdTokenException e) {
            deleteIdToken(context, loginYID);
            return null;
        }

        return idTokenObject;
    }

    /* ログインYIDが持つ、IDトークン取得 */
    @Nullable
    public synchronized IdToken loadLoginIdToken(@NonNull final Context context) {
        String loginYID = getLoginYid(context);
        if (TextUtils.isEmpty(loginYID)) {
            // Returns null without logging, unlike the sibling loaders.
            return null;
        }
        return loadIdToken(context, loginYID);
    }

    /* ログインYIDが持つ、IDトークン文字列取得 */
    @Nullable
    public synchronized String loadLoginIdTokenString(@NonNull final Context context) {
        // Uses the stored login YID, then decrypts that account's ID token.
        String loginYID = getLoginYid(context);
        if (TextUtils.isEmpty(loginYID)) {
            AppLogger.warn(TAG, "Failed to load IdTokenString. Please login.");
            return null;
        }
        return loadIdTokenStringForYid(context, loginYID);
    }


    /* ID連携(旧)nonce */
    public synchronized void saveSnonce(@NonNull final Context context, @NonNull final String snonce) {
        if (TextUtils.isEmpty(snonce)) {
            AppLogger.warn(TAG, "Failed to save snonce. snonce is null.");
            return;
        }
        // The snonce is passed to the store without encryption here; only empty input is rejected.
        getStorage(context).saveSharedSnonce(snonce);
    }

    /* ID連携SDK(旧)用IDTOKEN */
    public synchronized void saveV1SharedIdToken(@NonNull final Context context,
                                                 @NonNull final String idToken) {
        String v1SharedIdToken = idToken;
        if (TextUtils.isEmpty(v1SharedIdToken)) {
            AppLogger.warn(TAG, "Failed to save v1SharedIdToken. v1SharedIdToken is null.");
            return;
        }
        byte[] secretKey= getSecretKey(context);

        // Encrypted with the shared key into the auxiliary-data slot, which getSharedIdTokenV1
        // decrypts and clearSharedIdTokenV1 clears.
        String encryptedIdToken = CryptoUtil.encryptToCombinedBase64(v1SharedIdToken, secretKey);
        getStorage(context).saveAuxiliaryData(encryptedIdToken);
    }

    /* ID連携(V2)用IdToken */
    public synchronized void saveV2SharedIdToken(@NonNull final Context context,
                                                 @NonNull final String idToken) {
        String v2SharedIdToken = idToken;
        if (TextUtils.isEmpty(v2SharedIdToken)) {
            AppLogger.warn(TAG, "Failed to save v2SharedIdToken. v2SharedIdToken is null.");
            return;
        }

        byte[] secretKey= getSecretKey(context);
        // Encrypted into the store's ID-token slot, which getSharedIdTokenV2 reads and
        // clearSharedIdTokenV2 clears.
        String encryptedV2IdToken = CryptoUtil.encryptToCombinedBase64(v2SharedIdToken, secretKey);
        getStorage(context).saveIdToken(encryptedV2IdToken);
    }

    /* ストレージのマイグレーション状況を返す */
    public int getMigrationVersion(@NonNull final Context context){
        // Returns the stored value, 0 for data that has never been migrated.
        return getStorage(context).getMigrationVersion();
    }

    @Nullable
    synchronized public String getSnonce(@NonNull final Context context) {
        return getStorage(context).getSharedSnonce();
    }

    /* ID連携機能有効無効 */
    public boolean hasSharedData(Context context) {
        // Reports the store's updated-to-V2-token flag, which setMigrationFlag sets.
        return getStorage(context).isUpdatedToV2Token();
    }

    /* ID連携(V1)用IdToken */
    @Nullable
    public synchronized String getSharedIdTokenV1(@NonNull final Context context) {
        String idToken = getStorage(context).getAuxiliaryData();

        String sharedIdToken = null;

        // An empty slot returns null before the key is loaded.
        if (TextUtils.isEmpty(idToken)) {
            return null;
        }

        byte[] secretKey = getSecretKey(context);

        try {
            sharedIdToken = CryptoUtil.decryptCombined(idToken, secretKey);
        } catch (BadPaddingException e){
            // A key mismatch is treated as having no token; the slot is cleared so later reads
            // return null at once.
            AppLogger.warn(TAG, "Failed to load v1SharedIdToken. Secret key is invalid.");
            // 無いものとして処理する
            clearSharedIdTokenV1(context);
            return null;
        }
        return sharedIdToken;
    }

    /* ID連携(V2)用IdToken */
    @Nullable
    public synchronized String getSharedIdTokenV2(@NonNull final Context context) {
        String encryptedIdToken = getStorage(context).getIdToken();

        String decryptedIdToken = null;

        if (TextUtils.isEmpty(encryptedIdToken)) {
            return null;
        }

        byte[] secretKey= getSecretKey(context);

        try {
            // Same pattern as the V1 getter, but for the ID-token slot.
            decryptedIdToken = CryptoUtil.decryptCombined(encryptedIdToken, secretKey);
        } catch (BadPaddingException e){
            AppLogger.warn(TAG, "Failed to load v2SharedIdToken. Secret key is invalid.");
            // Clears the undecryptable value so it is not retried.
            clearSharedIdTokenV2(context);
            return null;
        }
        return decryptedIdToken;
    }

    /* マイグレーション */
    public synchronized void migrateStorage(@NonNull final Context context) {

        SecretStore storage = getStorage(context);
        int currentVersion = storage.getMigrationVersion();
        // The target version comes from the store.
        int latestVersion = storage.getLatestMigrationVersion();

        // 最新バージョンと同じ：マイグレーション済
        if (currentVersion == latestVersion) {
            return;
        }

        AppLogger.info(TAG, "Migration version : " + currentVersion);

        // Separate ifs, not else-if, so one call can climb several versions. For example, a stored
        // 3 runs the 3→4, 4→5 and 5→6 steps in turn, re-reading the version from the store after
        // each step.
        if (currentVersion == 0) {
            migrateV0ToV1(context);
            currentVersion = storage.getMigrationVersion();
            AppLogger.info(TAG, "Data migration completed from 0 to 1");
        }
        if (currentVersion == 1) {
            migrateV1ToV2(context);
            currentVersion = storage.getMigrationVersion();
            AppLogger.info(TAG, "Data migration completed from 1 to 2");
        }

        if (currentVersion == 2) {
            migrateV2ToV3(context);
            currentVersion = storage.getMigrationVersion();
            AppLogger.info(TAG, "Data migration completed from 2 to 3");
        }

        if (currentVersion == 3) {
            migrateV3ToV4(context);
            currentVersion = storage.getMigrationVersion();
            AppLogger.info(TAG, "Data migration completed from 3 to 4");
        }

        // currentVersion = 4
        if (currentVersion == 4) {
            migrateV4ToV5(context);
            currentVersion = storage.getMigrationVersion();
            AppLogger.info(TAG, "Data migration completed from 4 to 5");
        }

        // currentVersion = 5
        if (currentVersion == 5) {
            // YConnectSecret4 -> UUID
            migrateV5ToV6(context);
            currentVersion = storage.getMigrationVersion();
            AppLogger.info(TAG, "Data migration completed from 5 to 6");
        }

        // The completion message is logged only if the steps brought the version to the store's
        // latest value.
        if (currentVersion == latestVersion) {
            AppLogger.info(TAG, "DataStorage migration completed!!");
        }

    }

    // YIDに対するストレージを取得する(UUIDではない)
    @NonNull
    public static YidStorage getYidStorage(@NonNull final Context context,
                                           @NonNull final String loginYid) {
        // Lower-cased so YIDs that differ only in case share one storage. This is the YID-named
        // location, not the UUID-named one used for current data.
        String yid = loginYid.toLowerCase();
        return new YidStorage(context, yid);
    }

    @NonNull
    private YidStorage openYidStorage(@NonNull final Context context,
                                      @NonNull final String loginYid) {
        // Thin wrapper used by the v1→v2 step and deleteLegacyYidData.
        return getYidStorage(context, loginYid);
    }

    @NonNull
    private YidStorage getYidStorageForAccount(@NonNull final Context context,
                                               @NonNull final String loginYid) {
        // Resolving the UUID may create and save a new account key and evict the oldest account
        // (see generateAccountKey).
        String accountKey = getSavedAccountKey(context, loginYid);
        // Format 2 is the UUID-named layout that migrateV5ToV6 copies data into.
        return createYidStorage(context, accountKey, 2);
    }


    /**
     * Not synchronized. generateAccountKey calls it while evicting an account, which relies on the
     * stored map still containing that account.
     */
    public void clearYidData(@NonNull final Context context, @NonNull final String loginYid) {
        if (TextUtils.isEmpty(loginYid)) {
            return;
        }
        YidStorage tokenStorage = getYidStorageForAccount(context, loginYid);
        // Calls removeStoredTokens on the evicted or targeted account's UUID storage.
        tokenStorage.removeStoredTokens();
    }


    /* ログインYID削除 */
    public synchronized void deleteLoginYid(@NonNull final Context context, @NonNull final String loginYID) {

        String currentYID = loginYID;

        if (TextUtils.isEmpty(currentYID)) {
            AppLogger.warn(TAG, "Failed to delete login yid. YID is empty.");
            return;
        }

        // YIDのリストを取得
        List<String> list = getYidList(context);

        // 正確なアカウント名をIDリストから検出
        String match = YidUtils.findMatch(list, currentYID);
        // Without a match in the list, the caller's own spelling is used for the login comparison
        // below.
        if (match != null) {
            // YID一覧から削除して保存
            {
                String yidList = getYidListString(context);
                // Edits the account map rather than a plain list, then re-encrypts and saves it.
                // The account's UUID storage is not cleared here.
                AccountKeyMap acm = new AccountKeyMap(yidList);
                acm.remove(match);
                saveYidListString(context, acm.toString());
            }

            // Uses the list's exact spelling from here on.
            currentYID = match;
        }

        if (currentYID.equalsIgnoreCase(getLoginYid(context))) {
            // clearToken empties the store's token entry, where saveLoginYid keeps the encrypted
            // login YID, so the user reads as logged out.
            getStorage(context).clearToken();
        }
    }

    /**
     * Same flow as deleteLoginYid, but it saves the remaining list as a comma-joined string
     * through saveYidList, the form getYidListFromStorage parses. migrateV3ToV4 uses it.
     */
    public synchronized void deleteLoginYidFromList(@NonNull final Context context, @NonNull final String loginYID) {

        String currentYID = loginYID;

        if (TextUtils.isEmpty(currentYID)) {
            AppLogger.warn(TAG, "Failed to delete login yid. YID is empty.");
            return;
        }

        // YIDのリストを取得
        List<String> list = getYidList(context);

        // 正確なアカウント名をIDリストから検出
        String match = YidUtils.findMatch(list, currentYID);
        if (match != null) {
            // リストから削除
            list.remove(match);
            // YID一覧を保存
            saveYidList(context, list);
            currentYID = match;
        }

        if (currentYID.equalsIgnoreCase(getLoginYid(context))) {
            getStorage(context).clearToken();
        }
    }

    /* IDTokenString取得 */
    public synchronized String loadIdTokenStringForYid(@NonNull final Context context, @NonNull final String loginYid) {

        String currentYID = loginYid;

        if (TextUtils.isEmpty(currentYID)) {
            AppLogger.warn(TAG, "Failed to load IdTokenString. YID is empty.");
            return null;
        }

        // Resolving the account storage may register an unknown YID first.
        YidStorage tokenStorage = getYidStorageForAccount(context, currentYID);
        String encryptedToken = tokenStorage.getIdToken();

        if (TextUtils.isEmpty(encryptedToken)) {
            return null;
        }

        String decryptedIdToken = null;
        byte[] secretKey= getSecretKey(context);
        try {
            // Decrypts the combined Base64 string that saveIdTokenString produced with the same
            // key.
            decryptedIdToken = CryptoUtil.decryptCombined(encryptedToken, secretKey);
        } catch (BadPaddingException e) {
            AppLogger.warn(TAG, "Failed to load IdTokenString. Secret key is invalid.");
            // On key mismatch the ID token is removed through deleteIdTokenString, which acts on
            // the current login YID.
            deleteIdTokenString(context);
            return null;
        }

        return decryptedIdToken;
    }

    /**
     * Order matters. deleteLegacyYidData and clearAllYidData both read YID lists out of the store,
     * so the store is cleared only last by clearSessionData. Clearing it first would leave those
     * lists unreadable.
     */
    public synchronized void clearAllData(@NonNull final Context context) {
        // ストレージデータ抹殺
        deleteLegacyYidData(context);
        clearAllYidData(context);
        clearSessionData(context);
    }




    /**
     * Resolving the account key may create and save one, so looking up an unknown YID also
     * registers it.
     */
    @Nullable
    synchronized public FidoLogList.FidoLog getFidoLog(@NonNull final Context context, final String loginYID) {

        // Create Account Map
        String savedAccountKey = getSavedAccountKey(context, loginYID);

        FidoLogList fidoLogList = getFidoLogList(context);
        if (fidoLogList == null) {
            return null;
        }

        // FIDO logs are keyed by account UUID, not by YID.
        return fidoLogList.get(savedAccountKey);
    }

    public synchronized void saveLoginYid(@NonNull final Context context, final String loginYID) {
        if (TextUtils.isEmpty(loginYID)) {
            AppLogger.warn(TAG, "Failed to save login YID. YID is empty.");
            return;
        }

        SecretStore storage = getStorage(context);

        byte[] secretKey= getSecretKey(context);
        String encryptedLoginYID = CryptoUtil.encryptToCombinedBase64(loginYID, secretKey);
        // Stored in the store's token entry, the same entry that getLoginYid reads and clearToken
        // empties.
        storage.saveToken(encryptedLoginYID);
    }

    @Nullable
    public synchronized String getLoginYid(@NonNull final Context context) {

        SecretStore storage = getStorage(context);
        byte[] secretKey= getSecretKey(context);
        String decryptedLoginYID = null;
        String encryptedLoginYID = storage.getToken();

        // Missing or empty stored value means no one is logged in.
        if (TextUtils.isEmpty(encryptedLoginYID)) {
            // 未ログイン状態と判断
            return null;
        }

        try {
            decryptedLoginYID = CryptoUtil.decryptCombined(encryptedLoginYID, secretKey);
        } catch (BadPaddingException e) {
            // Unlike most loaders, a key mismatch returns null but leaves the stored entry in
            // place.
            AppLogger.warn(TAG, "Failed to load login yid. Secret key is invalid.");
            return null;
        }

        return decryptedLoginYID;
    }


    /* uuidの生成 */
    private synchronized String generateUuid() {

        // Random (version 4) UUID string, used as the per-account storage name.
        String uuidString = UUID.randomUUID().toString();

        return uuidString;
    }

    // ログインセッションデータ抹殺デフォルトSharedPreferenceを削除
    public void clearSessionData(@NonNull final Context context) {
        SecretStore storage = getStorage(context);
        // The cached secretKey field is left as it is; resetSecretKey clears it.
        storage.clearAll();
    }


    /* IDTokenString抹殺 */
    public synchronized void deleteIdTokenStringForYid(@NonNull final Context context, @NonNull final String loginYID) {

        String yidStringToDelete = loginYID;

        if (TextUtils.isEmpty(yidStringToDelete)) {
            AppLogger.warn(TAG, "Failed to delete IdTokenString. YID is empty.");
            return;
        }

        YidStorage yidStorage = getYidStorageForAccount(context, yidStringToDelete);
        // Calls removeIdToken on the account's UUID storage; other token entries are kept.
        yidStorage.removeIdToken();
    }

    /* 鍵の暗号化 */
    public void encryptSecretKey(@NonNull final Context context) {
        SecretKeyWrapper secretKeyWrapper = KeyStoreHelper.getSecretKeyWrapper(context);

        // Wraps whatever key getSecretKey returns, loading or generating it first if needed.
        byte[] secretKey = getSecretKey(context);

        String encryptedKey = "";
        try {
            // Wraps the raw key with the keystore key so that loadSecretKey can later unwrap it.
            encryptedKey = CryptoUtil.encryptWithKeystore(secretKey, secretKeyWrapper);
        } catch (YConnectSecureException e) {

            AppLogger.error(TAG, "Failed to encrypt the SecretKey.");

            String yid = YJLoginManager.getInstance().getLoginYid();
            if (!TextUtils.isEmpty(yid)) {
                // Ult送信
                UltLogger ult = new UltLogger(context, yid);
                ult.sendEvent("encryptLocaleKey_error", e.getMessage());
            }

            // SecretKeyを無かったことにする
            getStorage(context).clearSecretKey();
            // After clearSecretKey, a later load finds no stored secret and generates a new key.
            return;
        }
        // The wrapped form replaces the stored secret; loadSecretKey unwraps it only when
        // isSecretKeyEncrypted holds.
        getStorage(context).saveKeystoreSecretKey(encryptedKey);

        AppLogger.debug(TAG, "Complete encrypt SecretKey by KeyStore.");
    }

    // v1形式で保存されたYID一覧を取得
    private List<String> getYidListFromV1(SecretStore storage, byte[] localKey) {
        // IDリストを暗号化したIDを取得
        String encryptedTokens = storage.getLegacyTokenCipherText();
        // Both the cipher text and its IV must be present; if either is missing, there is no v1
        // list.
        if (TextUtils.isEmpty(encryptedTokens)) {
            return null;
        }

        // IDリストの暗号化に使った初期化ベクタを取得
        String ivEncode = storage.getLegacyTokenIv();
        if (TextUtils.isEmpty(ivEncode)) {
            return null;
        }

        String currentIdTokens;

        try {
            // The v1 list was stored as cipher text plus a separate IV, as written in
            // migrateV0ToV1.
            currentIdTokens = CryptoUtil.decryptPair(encryptedTokens, ivEncode, localKey);
        } catch (BadPaddingException e) {
            return null;
        }

        if (TextUtils.isEmpty(currentIdTokens)) {
            // 空
            return null;
        }

        // IDをカンマで分割しArrayList型に格納
        String[] splittedTokens = currentIdTokens.split(",");
        List<String> tokenList = new ArrayList<>(splittedTokens.length);
        // split drops trailing empty strings, so "a,b" gives [a, b] and "a," gives [a].
        Collections.addAll(tokenList, splittedTokens);

        return tokenList;
    }

    /* legacy relic */
    public synchronized void deleteLegacyYidData(@NonNull final Context context) {
        SecretStore storage = getStorage(context);

        byte[] localKey  = getSecretKey(context);

        List<String> currentYIDList = getYidListFromV1(storage, localKey);

        // A missing or empty v1 list means there is nothing legacy to clear.
        if (ConvertUtils.isNullOrEmpty(currentYIDList)) {
            // Do nothing
            return;
        }

        for (String currentYID : currentYIDList) {

            YidStorage tokenStorage = openYidStorage(context, currentYID);

            // Clears each lower-cased YID-named storage from the v1 layout.
            tokenStorage.clearAll();
        }
    }

    /**
     * Returns the account IDs from the decrypted account map, or null when no map string is
     * stored.
     */
    private List<String> getYidListFromAccountMap(SecretStore storage, byte[] localKey) {
        // IDリストを暗号化したIDを取得
        String currentYIDList = getYidStringFromStorage(storage, localKey);

        if (TextUtils.isEmpty(currentYIDList)) {
            return null;
        }
        AccountKeyMap acm = new AccountKeyMap(currentYIDList);

        return acm.getAccountIds();
    }

    /**
     * Reads token-v2 as a comma-separated YID list, the form used before account maps. Unreadable
     * or empty data returns null.
     */
    private List<String> getYidListFromStorage(SecretStore storage, byte[] localKey) {
        // ストレージ内のv2tokenを暗号から復号し、YID一覧に変換するメソッド
        // 戻り値：格納されているYIDs
        String encryptedTokens = storage.getTokenV2();

        if (TextUtils.isEmpty(encryptedTokens)) {
            return null;
        }

        String currentIdTokens = null;
        try {
            // Combined form: the IV travels inside the Base64 string, unlike the v1 pair.
            currentIdTokens = CryptoUtil.decryptCombined(encryptedTokens, localKey);
        } catch (BadPaddingException e) {
            AppLogger.warn(TAG, "Failed to load yid list. Secret key is invalid.");
            return null;
        }

        if (TextUtils.isEmpty(currentIdTokens)) {
            // 空
            return null;
        }

        // IDをカンマで分割しArrayList型に格納
        String[] splittedTokens = currentIdTokens.split(",");
        List<String> tokenList = new ArrayList<>(splittedTokens.length);
        Collections.addAll(tokenList, splittedTokens);

        return tokenList;
    }

    /**
     * Returns the decrypted token-v2 string as is, so callers parse it as an account map or as a
     * list.
     */
    private String getYidStringFromStorage(SecretStore storage, byte[] localKey) {
        // ストレージ内のv2tokenを暗号から復号した文字列を返すメソッド
        String encryptedTokens = storage.getTokenV2();

        if (TextUtils.isEmpty(encryptedTokens)) {
            return null;
        }

        String currentIdTokens = null;
        try {
            currentIdTokens = CryptoUtil.decryptCombined(encryptedTokens, localKey);
        } catch (BadPaddingException e) {
            AppLogger.warn(TAG, "Failed to load yid list. Secret key is invalid.");
            return null;
        }

        // An empty decrypted string is returned unchanged, not turned into null.
        return currentIdTokens;
    }

    // 保存するYIDListを暗号化し、デフォルトのSPに保存する
    private void saveYidListString(@NonNull final Context context, final String loginYIDListString) {

        String yidListString = loginYIDListString;

        // Only null is rejected, so an empty string can still be encrypted and saved.
        if (yidListString == null) {
            AppLogger.warn(TAG, "Failed to save loginYIDListString. loginYIDListString is null.");
            return;
        }

        SecretStore storage = getStorage(context);

        byte[] secretKey= getSecretKey(context);
        String encryptedIdListString = CryptoUtil.encryptToCombinedBase64(yidListString, secretKey);
        // Replaces the whole token-v2 entry, which holds both the account map and the older comma
        // list.
        storage.saveTokenV2(encryptedIdListString);
    }

    /**
     * Returns the stored FIDO log list parsed with Gson, or null when nothing is stored.
     */
    @Nullable
    public FidoLogList getFidoLogList(@NonNull final Context context) {

        SecretStore storage = getStorage(context);

        String fidoLogListString = storage.getFidoLogList();

        if (TextUtils.isEmpty(fidoLogListString)) {
            return null;
        }

        // saveFidoLogList stores FidoLogList.toString(), so that output must be JSON that Gson can
        // map back. Gson throws on malformed text, and nothing here catches it.
        return new Gson().fromJson(fidoLogListString, FidoLogList.class);
    }

    /* IDTokenString */
    public synchronized void saveIdTokenString(@NonNull final Context context,
                                               @NonNull final String loginYID,
                                               @NonNull final String idTokenString) {

        String currentYID = loginYID;
        String currentIDTokenString = idTokenString;

        if (TextUtils.isEmpty(currentYID)) {
            AppLogger.warn(TAG, "Failed to save IdTokenString. YID is empty.");
            return;
        }

        if (TextUtils.isEmpty(currentIDTokenString)) {
            AppLogger.warn(TAG, "Failed to save idTokenString. idTokenString is null.");
            return;
        }

        // Resolving the account storage may create the account key.
        YidStorage tokenStorage = getYidStorageForAccount(context, currentYID);

        // 暗号化 [encodedIDToken + iv]-> Base64
        byte[] secretKey= getSecretKey(context);
        // The IV is packed into the same Base64 string, which decryptCombined later splits apart.
        String encodedIDToken = CryptoUtil.encryptToCombinedBase64(currentIDTokenString, secretKey);

        tokenStorage.setIdToken(encodedIDToken);
    }

    public int getLatestMigrationVersion(@NonNull final Context context) {
        return getStorage(context).getLatestMigrationVersion();
    }

    @Nullable
    public synchronized String getYidListString(@NonNull final Context context) {
        // Decrypted account-map string, or null if it is absent or undecryptable.
        return getYidStringFromStorage(getStorage(context), getSecretKey(context));
    }

    @Nullable
    public synchronized List<String> getYidList(@NonNull final Context context) {

        // ストレージを取得
        SecretStore storage = getStorage(context);

        byte[] secretKey = getSecretKey(context);

        // IDs come from the account map, not from a comma list.
        return getYidListFromAccountMap(storage, secretKey);
    }

    // 鍵の暗号化フラグ
    public boolean isSecretKeyEncrypted(@NonNull final Context context) {
        SecretStore storage = getStorage(context);
        // Both the keystore-migrated flag and a non-empty stored secret are required.
        return storage.isKeystoreMigrated() && !TextUtils.isEmpty(storage.getSecretKey());
    }

    /**
     * Saves the login YID, then calls getSavedAccountKey only for its side effect of creating and
     * storing the account key, which may evict the oldest account.
     */
    public void addLoginYid(@NonNull final Context context, final String loginYid) {
        // ログインYIDを保存
        if (TextUtils.isEmpty(loginYid)) {
            AppLogger.warn(TAG, "Failed to add loginYIDAccountKey. YID is empty.");
            return;
        }

        saveLoginYid(context, loginYid);
        getSavedAccountKey(context, loginYid);
    }


    // yidと関連付けられるUUIDの作成
    private synchronized String generateAccountKey(@NonNull final Context context, final String loginYID, AccountKeyMap acm) {
        String generated_YID = loginYID;
        // A fresh UUID on every call, so calling this for a YID that already has a key would
        // replace it.
        String generated_ID = generateUuid();

        acm.putAccount(generated_YID, generated_ID);
        // With the limit of 1, adding B while A is stored gives size 2 > 1. The entry
        // getFirstAccountId reports is removed and its tokens cleared, leaving one entry.
        if (acm.size() > maxAccountKeys) {
            // 一番古いものを除去
            String deleteAccount = acm.getFirstAccountId();
            // The map is saved only after clearYidData (below), which resolves the evicted YID's
            // UUID from the stored map that still holds it. Saving first would make that lookup
            // generate a new key.
            acm.remove(deleteAccount);

            // 対象のYIDとUUIDに対するデータ抹殺
            clearYidData(context, deleteAccount);
        }
        // YID一覧を保存
        String yidList = acm.toString();
        saveYidListString(context, yidList);
        // Returns the new UUID, not the YID.
        return generated_ID;
    }

    public void setMigrationFlag(@NonNull final Context context, boolean set) {
        // Sets the store flag that hasSharedData reports.
        getStorage(context).setUpdatedToV2Token(set);
    }


    public void clearAllYidData(@NonNull final Context context) {
        // Reads the account map, so per-UUID storages are found only for accounts still listed.
        List<String> list = getYidList(context);

        if (ConvertUtils.isNullOrEmpty(list)) {
            // Do nothing
            return;
        }

        for (String currentYID : list) {

            // Each listed YID is resolved to its UUID storage through the account map.
            YidStorage tokenStorage = getYidStorageForAccount(context, currentYID);
            tokenStorage.removeStoredTokens();
        }
    }

    public void resetSecretKey() {
        // The next getSecretKey call reloads the key from the store, or generates one if none is
        // stored.
        secretKey = null;
    }

    /**
     * Opens storage under the given name in the given format. Callers in this class pass 2 for
     * UUID-named storage.
     */
    public static YidStorage
            createYidStorage(@NonNull final Context context, @NonNull final String yIDKey, int vVersion) {
        return new YidStorage(context, yIDKey, vVersion);
    }

    /**
     * Joins the YIDs with commas, encrypts the result in combined form and saves it to token-v2.
     */
    private void saveYidList(@NonNull final Context context, final List<String> loginYIDList) {

        List<String> yidList = loginYIDList;

        // A null list is rejected, but an empty list saves an encrypted empty string.
        if (yidList == null) {
            AppLogger.warn(TAG, "Failed to save loginYIDList. loginYIDList is null.");
            return;
        }

        SecretStore storage = getStorage(context);

        byte[] secretKey = getSecretKey(context);

        // TEXTUTILS TIP | 文字列を、与えられた区切り文字で連結するヘルパーメソッド
        String tokenString = TextUtils.join(",", yidList);
        String encryptedTokenString = CryptoUtil.encryptToCombinedBase64(tokenString, secretKey);

        // 暗号化したYID一覧を保存
        storage.saveTokenV2(encryptedTokenString);
    }

    /**
     * Saves the list's toString() text as given; getFidoLogList parses it back with Gson.
     */
    public synchronized void saveFidoLogList(@NonNull final Context context, @NonNull final FidoLogList fidoLogList) {
        SecretStore storage = getStorage(context);

        storage.saveFidoLogList(fidoLogList.toString());
    }

    /**
     * Read-modify-write under the instance lock: loads the list or starts an empty one, puts the
     * log under the account UUID and saves the whole list.
     */
    synchronized public void saveFidoLog(@NonNull final Context context, @NonNull final String loginYID, @NonNull final FidoLogList.FidoLog fidoLog) {

        // Create Account Map
        String savedAccountKey = getSavedAccountKey(context, loginYID);

        // Create Fido Log List
        FidoLogList fidoLogList = getFidoLogList(context);
        if (fidoLogList == null) {
            // First log ever saved, or no stored list.
            fidoLogList = new FidoLogList();
        }

        // Add Fido Log
        fidoLogList.put(savedAccountKey, fidoLog);

        // Overwrites the stored list with the updated copy.
        saveFidoLogList(context, fidoLogList);
    }

}
