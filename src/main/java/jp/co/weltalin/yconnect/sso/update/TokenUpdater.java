/*
 * Upgrades stored accounts to version-2 ID tokens. For each account, the stored ID token goes
 * through an slogin request to get session cookies. Those cookies drive a prompt=none
 * authorization request, which is followed through two redirects to get a code and a new ID token.
 * The ID token is verified, the code is exchanged at the v2 token endpoint, and the new access
 * token and ID token are stored. getUpdateTargets chooses which accounts to pass in, performUpdate
 * checks each one again, and syncSharedData then shares the logged-in account's v2 token.
 * performUpdate and syncSharedData are static synchronized, so they share the class lock and never
 * run at the same time.
 */
package jp.co.weltalin.yconnect.sso.update;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.signature.ConvertUtils;
import jp.co.weltalin.yconnect.signature.TokenHelper;
import jp.co.weltalin.yconnect.core.http.HttpClient;
import jp.co.weltalin.yconnect.core.http.HttpHeaders;
import jp.co.weltalin.yconnect.core.http.HttpParameters;
import jp.co.weltalin.yconnect.core.oauth2.AuthorizationCodeTokenRequest;
import jp.co.weltalin.yconnect.core.oauth2.AuthorizationException;
import jp.co.weltalin.yconnect.core.oauth2.OAuthToken;
import jp.co.weltalin.yconnect.core.oauth2.RefreshTokenException;
import jp.co.weltalin.yconnect.core.oidc.idtoken.IdToken;
import jp.co.weltalin.yconnect.core.oidc.idtoken.IdTokenVerifier;
import jp.co.weltalin.yconnect.data.util.CookieUtil;
import jp.co.weltalin.yconnect.data.util.TokenHolder;
import jp.co.weltalin.yconnect.sdk.SharedData;
import jp.co.weltalin.yconnect.secret.TokenStorage;
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail;
import jp.co.weltalin.yconnect.sso.api.authorization.AuthorizationClient;
import jp.co.weltalin.yconnect.sso.api.authorization.AuthorizationResult;
import jp.co.weltalin.yconnect.sso.api.authorization.AuthorizationUris;
import jp.co.weltalin.yconnect.sso.loader.slogin.SloginRequest;
import jp.co.weltalin.yconnect.sso.shareddata.SharedDataSaveCallback;
import jp.co.weltalin.yconnect.sso.shareddata.SharedDataSaver;

public class TokenUpdater {
    private static final String TAG = "d";

    /**
     * Builds a new ArrayList in input order, keeping only accounts that have a stored ID token
     * that is not version 2. Null or empty input gives an empty list, never null. Null entries are
     * dropped, and duplicates are not removed. For example, [a, null, b, c] where b is already v2
     * and c has no stored token gives [a].
     */
    public static List<String> getUpdateTargets(Context context, List<String> allYids) {
        // 更新対象のアカウントリストを作る.
        List<String> targets = new ArrayList<String>();
        if (!ConvertUtils.isNullOrEmpty(allYids)) {
            for (String yid: allYids) {
                if (yid == null) {
                    continue;
                }
                // すでにv2のIDトークンを持っているものはskip.
                if (isV2Token(context, yid)) {
                    continue;
                }
                // yidが一致するidTokenがない場合はskip.
                if (TokenStorage.getInstance().loadIdTokenStringForYid(context, yid) == null) {
                    continue;
                }
                targets.add(yid);
            }
        }
        return targets;
    }

    /**
     * Runs the full filter again on every call, so the answer reflects the current storage and not
     * an earlier target list.
     */
    public static boolean hasNoUpdateTargets(Context context, List<String> allYids) {
        return ConvertUtils.isNullOrEmpty(getUpdateTargets(context, allYids));
    }

    /**
     * allYids must be non-null because the loop dereferences it. An empty list yields true because
     * statusList then contains no false. Every account that reaches the loop adds exactly one
     * status entry, either before a continue, in a catch, or at the end of the loop body. For
     * example, an account already on v2 gives true, one rejected with code 10500 gives true, and
     * one whose cookie fetch fails gives false, so the overall result is false.
     */
    public static synchronized Boolean performUpdate(Context context, List<String> allYids) {
        boolean isSuccess;


        YJLoginManager yjLoginManager = YJLoginManager.getInstance();
        TokenStorage storage = TokenStorage.getInstance();
        String clientId = yjLoginManager.getClientId();
        String redirectUri = yjLoginManager.getRedirectUri();
        String refreshToken;
        String snonce = null;
        String sdkVersion = YJLoginManager.getSdkVersion();
        boolean hasUpdated = true;
        List<Boolean> statusList = new ArrayList<>();
        snonce = storage.getSnonce(context);

        // ClientID等が取得できない不正な状態
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(redirectUri) || TextUtils.isEmpty(snonce)) {
            storage.setMigrationFlag(context, true);
            return false;
        }
        for (String yid: allYids) {
            AppLogger.debug(TAG, "update yid : " + yid);
            try {
                // loginタイプの設定.
                SSOLoginTypeDetail loginType = SSOLoginTypeDetail.UPDATE_ZERO_TAP_LOGIN;

                AppLogger.debug(TAG, "requestSlogin");
                // The token is read again here because storage may have changed since the target
                // list was built; an account with nothing to upgrade counts as a success.
                String idToken = storage.loadIdTokenStringForYid(context, yid);
                // yidに対応するIDトークンがない場合、またはすでにv2のIDトークンを持っていれば、更新を行わない.
                if (TextUtils.isEmpty(idToken) || isV2Token(context, yid)) {
                    statusList.add(true);
                    continue;
                }
                // The old ID token is removed before any network call, so an account that fails at
                // a later step is left without a stored ID token and is dropped by
                // getUpdateTargets next time.
                storage.deleteIdTokenStringForYid(context, yid);

                SloginRequest sloginRequest =
                        new SloginRequest(idToken, snonce, "suggest", null, clientId, sdkVersion, loginType, 1);
                String location = null;
                try {
                    // On an IOException, location stays null and the error-location check below
                    // still runs.
                    location = sloginRequest.requestRedirect();
                } catch (IOException e) {
                    // 取得できない場合はnullのまま続行する.
                }
                boolean errorFlag = false;
                List<String> headerCookies = null;

                if (sloginRequest.isErrorLocation(location)) {
                    String errorCode = sloginRequest.extractCode(location);
                    // Only a code below 11000 is treated as success. For example, "10500" sets
                    // errorFlag, while "11000" or a missing code records a failure. No new tokens
                    // are stored in either case.
                    if (errorCode != null && Integer.parseInt(errorCode) < 11000) {
                        errorFlag = true;
                    } else {
                        // エラーコードが取れない、または11000以上の場合はアップデート処理失敗を上位に返す.
                        statusList.add(false);
                        continue;
                    }
                } else {
                    // ログインに成功したらCookieがレスポンスヘッダーから取得できる
                    String cookie = CookieUtil.getCookies(context);
                    try {
                        headerCookies = sloginRequest.fetchCookies(location, cookie);
                    } catch (IOException e) {
                        // 取得できない場合はnullのまま続行する.
                    }
                }

                if (errorFlag) {
                    // 11000未満のエラーコードは成功扱い
                    statusList.add(true);
                    continue;
                }

                // A null result from a failed fetch and an empty result both end up here as a
                // failure.
                if (ConvertUtils.isNullOrEmpty(headerCookies)) {
                    AppLogger.error(TAG, "slogin headers cookie is null.");
                    statusList.add(false);
                    continue;
                }
                // The header cookies are merged into the single value that requestGrantUrl sends
                // as its Cookie header.
                String joinCookies = CookieUtil.joinCookies(headerCookies);
                // 認可URL取得
                AppLogger.debug(TAG, "requestAuthorization");
                String uppedLocation = requestGrantUrl(snonce, loginType, joinCookies);
                if (TextUtils.isEmpty(uppedLocation)) {
                    AppLogger.error(TAG, "grant response is null.");
                    statusList.add(false);
                    continue;
                }
                AuthorizationResult authorizationResult = AuthorizationClient.buildAuthorizationResult(Uri.parse(uppedLocation), redirectUri, TokenHolder.getIdToken());

                // 認可コードの取得
                String code = authorizationResult.getCode();
                idToken = authorizationResult.getIdToken();
                // IDトークンの検証
                AppLogger.debug(TAG, "Verification of ID token of Grant endpoint.");
                // The returned ID token is checked against the client ID, the access token held in
                // TokenHolder and the code. If the check fails, the account is counted as failed
                // and nothing new is stored.
                if (!IdTokenVerifier.verify(idToken, clientId, TokenHolder.getAccessToken(), code, null, null)) {
                    statusList.add(false);
                    continue;
                }
                // トークン取得
                AppLogger.debug(TAG, "requestTokenClient");
                Context applicationContext = context.getApplicationContext();

                // The code is exchanged at the auth host's /yconnect/v2/token path, using the
                // manager's code verifier.
                AuthorizationCodeTokenRequest request = new AuthorizationCodeTokenRequest(applicationContext,
                        YJLoginManager.getAuthHost() + "/yconnect/v2/token", code, redirectUri, clientId,
                        yjLoginManager.getCodeVerifier());
                request.execute();

                OAuthToken oAuthToken = request.getResult();
                long expiresIn = oAuthToken.getExpiresIn();
                String accessToken = oAuthToken.getAccessToken();
                refreshToken = oAuthToken.getRefreshToken();
                TokenHelper tokenHelper = new TokenHelper();
                // The relative expires_in is turned into an absolute expiry time, and the stored
                // OAuthToken is built from that time rather than from the lifetime.
                long expiryTime = tokenHelper.toExpiryTime(expiresIn);
                OAuthToken updateToken = new OAuthToken(accessToken, expiryTime, refreshToken);

                // The account's old session data is cleared first, so the saves below replace it
                // rather than sit beside it.
                TokenHelper.clearSessionData(context, yid);
                // update
                storage.saveAccessToken(context, yid, updateToken);

                storage.saveIdTokenString(context, yid, idToken);
                yjLoginManager.setState("");
            } catch (RefreshTokenException e) {
                AppLogger.error(TAG, "error=" + e.getError() + " error_description=" + e.getErrorDescription());
                statusList.add(false);
                continue;
            } catch (AuthorizationException e) {
                AppLogger.error(TAG, "error=" + e.getError() + " error_description=" + e.getErrorDescription());
                statusList.add(false);
                continue;
            } catch (IOException e) {
                AppLogger.error(TAG, "error=" + e.getMessage());
                statusList.add(false);
                continue;
            }
            // This point is reached only when new tokens have been saved for the account.
            statusList.add(true);
        }

        // 少なくとも一つのアカウント更新が失敗した場合
        if (statusList.contains(false)) {
            hasUpdated = false;
            AppLogger.debug(TAG, "failed to update .");
        } else {
            AppLogger.debug(TAG, "update is success.");
        }

        isSuccess = hasUpdated;
        return isSuccess;
    }

    /**
     * IDトークンチェックメソッド.
     * @return boolean:true=v2のIDトークンを保持している.
     */
    public static boolean isV2Token(Context context, String yid) {
        // Returns false when no ID token can be loaded for the yid.
        IdToken idToken = TokenStorage.getInstance().loadIdToken(context, yid);
        return idToken != null && idToken.getVersion() == 2;
    }

    /**
     * 認可リクエストを行い、リダイレクト先のURLを取得する.
     */
    private static String requestGrantUrl(String nonce, SSOLoginTypeDetail loginTypeDetail, String cookie) throws IOException {
        // Stores the nonce on the manager before the request, then makes two GETs that both carry
        // the cookie header. The method returns the Location header of the second response. It
        // returns null when the first redirect is missing or is not a /yconnect/v2 path, and the
        // second Location header may also be null.
        YJLoginManager.getInstance().setNonce(nonce);
        String uri = "";
        String location = "";
        String prompt = "none";

        uri = AuthorizationUris.buildDefaultAuthorizationUri(prompt, loginTypeDetail).toString();

        HttpHeaders headers = new HttpHeaders();
        headers.put("Cookie", cookie);
        HttpParameters urlParams = null;
        HttpClient client = new HttpClient();
        client.get(uri, urlParams, headers);
        HttpHeaders resHeaders = client.getResponseHeaders();
        location = resHeaders.get("Location");

        String realUrl = "";
        if (!TextUtils.isEmpty(location) && location.startsWith("/yconnect/v2")) {
            realUrl = location;
            // Because of the prefix check above, location is always a relative path here, so the
            // auth host is always prepended; for example, /yconnect/v2/x becomes the auth host
            // followed by /yconnect/v2/x.
            if (!location.startsWith("http")) {
                realUrl = YJLoginManager.getAuthHost() + realUrl;
            }

            HttpClient client2 = new HttpClient();
            client2.get(realUrl, urlParams, headers);
            HttpHeaders resHeaders2 = client2.getResponseHeaders();
            realUrl = resHeaders2.get("Location");
        } else {
            realUrl = null;
        }

        return realUrl;
    }

    /**
     * ログイン中アカウントのIDトークンをSSO共有用に保存する.
     */
    public synchronized static void syncSharedData(Context context) {
        // Nothing is saved unless an account is logged in and it already holds a v2 ID token. The
        // save callback takes no action.
        TokenStorage storage = TokenStorage.getInstance();
        String yid = storage.getLoginYid(context);
        if (!TextUtils.isEmpty(yid) && isV2Token(context, yid)) {
            String idToken = storage.loadIdTokenStringForYid(context, yid);
            SharedData sharedData = new SharedData(YJLoginManager.getInstance().getSharedDataKey(), idToken);
            SharedDataSaver sharedDataSaver = new SharedDataSaver(context);
            sharedDataSaver.saveSharedData(sharedData, new SharedDataSaveCallback() {
                @Override
                public void onSaved() {
                }
            });
        }
    }

}
