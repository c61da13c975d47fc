/*
 * Decides whether the access and ID tokens have expired by comparing their expiration times in
 * seconds with a current time. The access token can be checked as passed in, with an hour of
 * leeway, or as loaded from TokenStorage, with no leeway. The ID token is loaded through
 * getIdTokenExpiredTime and compared with a time the caller supplies. A token at exactly its
 * expiration counts as not expired.
 */
package jp.co.weltalin.yconnect.sso;

import android.content.Context;

import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.signature.TimeUtils;
import jp.co.weltalin.yconnect.core.oauth2.OAuthToken;
import jp.co.weltalin.yconnect.core.oidc.idtoken.IdToken;
import jp.co.weltalin.yconnect.secret.TokenStorage;

/**
 * トークンの有効期限に関するチェッカークラスです。
 */
public class TokenExpiryChecker {
    private static final String TAG = "q";

    public static boolean isAccessTokenExpired(OAuthToken loginToken) {
        long currentTime = TimeUtils.currentTimeSeconds();
        long accessTokenExpiration = loginToken.getExpiration();
        AppLogger.debug(TAG, "accessTokenExp : " + accessTokenExpiration);
        AppLogger.debug(TAG, "currentTime + EXPIRATION_LEEWAY: " + currentTime + "3600");
        // 現在時刻に3600秒の猶予を加えて比較する
        if (accessTokenExpiration - (currentTime + 3600L) >= 0) {
            AppLogger.info(TAG, "AccessToken is not expired.");
            return false;
        }
        AppLogger.info(TAG, "AccessToken is expired.");
        return true;
    }

    public static boolean isStoredAccessTokenExpired(Context context) {
        OAuthToken token = TokenStorage.getInstance().loadLoginAccessToken(context);
        // With no stored token the result is false, unlike isIdTokenExpired, where a missing token
        // counts as expired.
        if (token == null) {
            return false;
        }
        long accessTokenExpiration = token.getExpiration();
        long currentTime = TimeUtils.currentTimeSeconds();
        AppLogger.debug(TAG, "accessTokenExp : " + accessTokenExpiration);
        AppLogger.debug(TAG, "currentTime : " + currentTime);
        if (accessTokenExpiration - currentTime >= 0) {
            AppLogger.info(TAG, "AccessToken is not expired.");
            return false;
        }
        AppLogger.info(TAG, "AccessToken is expired.");
        return true;
    }

    public static boolean isIdTokenExpired(Context context, long currentTime) {
        Long idTokenExpiredTimeSeconds = getIdTokenExpiredTime(context);
        // A missing stored ID token is treated as expired.
        if (idTokenExpiredTimeSeconds == null) {
            return true;
        }
        long idTokenExpiredTime = idTokenExpiredTimeSeconds.longValue();
        AppLogger.debug(TAG, "idToken_expiredTime : " + idTokenExpiredTime);
        AppLogger.debug(TAG, "responseTime : " + currentTime);
        if (idTokenExpiredTime - currentTime >= 0) {
            AppLogger.info(TAG, "IdToken is not expired.");
            return false;
        }
        AppLogger.info(TAG, "IdToken is expired.");
        return true;
    }

    static Long getIdTokenExpiredTime(Context context) {
        IdToken loginIdToken = TokenStorage.getInstance().loadLoginIdToken(context);
        if (loginIdToken == null) {
            return null;
        }
        return loginIdToken.getExp();
    }
}
