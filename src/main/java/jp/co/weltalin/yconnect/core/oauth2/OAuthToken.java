/*
 * Immutable, serializable holder for an access token, its expiration number and an optional
 * refresh token, which the two-argument constructor leaves null. getExpiration and getExpiresIn
 * return the same stored value, so both give back whatever unit the caller stored.
 */
package jp.co.weltalin.yconnect.core.oauth2;

import java.io.Serializable;

/**
 * アクセストークン、有効期限、リフレッシュトークン
 */
public class OAuthToken implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String accessToken;
    private final long expiration;
    private final String refreshToken;

    public OAuthToken(final String accessToken, final long expiration) {
        this(accessToken, expiration, null);
    }

    public OAuthToken(final String accessToken, final long expiration, final String refreshToken) {
        this.accessToken = accessToken;
        this.expiration = expiration;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** 有効期限 (トークンレスポンスではexpires_in) */
    public long getExpiration() {
        return expiration;
    }

    public long getExpiresIn() {
        return expiration;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
