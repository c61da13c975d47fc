/*
 * Reads claims from ID token strings, converts a relative expires_in into an absolute Unix expiry
 * time, and deletes a user's stored session data. The expiry is measured from the moment the
 * helper was constructed, not from when toExpiryTime is called.
 */
package jp.co.weltalin.yconnect.signature;

import android.content.Context;
import android.text.TextUtils;

import java.util.Date;

import jp.co.weltalin.yconnect.core.oidc.idtoken.IdToken;
import jp.co.weltalin.yconnect.core.oidc.idtoken.IdTokenException;
import jp.co.weltalin.yconnect.secret.TokenStorage;

/**
 * トークンHelperクラス
 */
public class TokenHelper {

    // トークンの有効期限の基準日
    private Date baseDate;

    /**
     * コンストラクタ
     */
    public TokenHelper() {
        // baseDateを設定する。
        baseDate = TimeUtils.now();
    }

    /**
     * Returns null for a null or empty string, or when IdToken parsing throws IdTokenException.
     * Otherwise it returns the token's yid.
     */
    public static String getSubject(final String tokenString) {
        if (TextUtils.isEmpty(tokenString)) {
            return null;
        }
        try {
            IdToken jwt = new IdToken(tokenString);
            return jwt.getYid();
        } catch (IdTokenException e) {
            // 無視
        }
        return null;
    }
    /**
     * Returns the parsed token's alias value, with the same null cases as getSubject.
     */
    public static String getPayload(final String tokenString) {
        if (TextUtils.isEmpty(tokenString)) {
            return null;
        }
        try {
            IdToken jwt = new IdToken(tokenString);
            return jwt.getAlias();
        } catch (IdTokenException e) {
            // 無視
        }
        return null;
    }

    /**
     * expires_inからunix時間に変換する
     *
     * @return unix時間
     */
    public long toExpiryTime(final long expiresIn) {
        // The 60-second margin makes the token count as expired a little early. For example, a
        // baseDate of 1,000,000 s with expiresIn 3600 gives 1,003,540.
        return (baseDate.getTime() / 1000) + expiresIn - 60;
    }

    public static void clearSessionData(Context context, String yid) {
        // All four deletions use the same yid on the instance returned by getInstance.
        TokenStorage tokenStorage = TokenStorage.getInstance();

        // アクセストークンを削除
        tokenStorage.deleteAccessToken(context, yid);

        // IDトークンを削除
        tokenStorage.deleteIdToken(context, yid);

        // IDトークンの平文を削除
        tokenStorage.deleteIdTokenStringForYid(context, yid);

        // ユーザ情報を削除
        tokenStorage.deleteUserInfo(context, yid);
    }

}
