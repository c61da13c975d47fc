/*
 * Background loader that exchanges an authorization code for tokens. loadInBackground first
 * verifies the ID token against the client ID, nonce and code. It then posts the code with the
 * redirect URI, client ID and code verifier to the v2 token endpoint. It converts the returned
 * expiration through TokenHelper and returns a fresh OAuthToken. A failed verification or a
 * RefreshTokenException yields null, which TokenLoaderCallbacks passes on unchanged.
 */
package jp.co.weltalin.yconnect.sso.tokenloader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.signature.TokenHelper;
import jp.co.weltalin.yconnect.core.oauth2.AuthorizationCodeTokenRequest;
import jp.co.weltalin.yconnect.core.oauth2.OAuthToken;
import jp.co.weltalin.yconnect.core.oauth2.RefreshTokenException;
import jp.co.weltalin.yconnect.core.oidc.idtoken.IdTokenVerifier;

public class TokenLoader extends AsyncTaskLoader<OAuthToken> {

    private static final String TAG = "a";

    /**
     * nonce, idToken and code come from the "nonce", "id_token" and "code" bundle entries unpacked
     * by TokenLoaderCallbacks.
     */
    private final String nonce;

    private final String idToken;

    private final String code;

    public TokenLoader(Context context, String nonce, String idToken, String code) {
        super(context);
        this.nonce = nonce;
        this.idToken = idToken;
        this.code = code;
    }

    @Override
    protected void onStartLoading() {
        // Loads anew each time the loader starts; no earlier result is kept.
        forceLoad();
    }

    @Override
    public OAuthToken loadInBackground() {
        OAuthToken token = null;

        // Only RefreshTokenException is caught and turned into null; any other exception
        // propagates out of loadInBackground.
        try {
            AppLogger.debug(TAG, "Verification of IdToken of Grant endpoint.");
            YJLoginManager yjLoginManager = YJLoginManager.getInstance();

            boolean isAllowedAccess = IdTokenVerifier.verify(
                    idToken,
                    yjLoginManager.getClientId(),
                    nonce,
                    code,
                    null,
                    null
            );

            // An ID token that fails verification yields no token
            if (!isAllowedAccess) {
                // No token request is sent when verification fails.
                return null;
            }

            AppLogger.debug(TAG, "Request Access Token and Refresh Token.");
            // Exchange the authorization code for access and refresh tokens
            AuthorizationCodeTokenRequest refreshToken = new AuthorizationCodeTokenRequest(
                    getContext().getApplicationContext(),
                    YJLoginManager.getAuthHost() + "/yconnect/v2/token",
                    code,
                    yjLoginManager.getRedirectUri(),
                    yjLoginManager.getClientId(),
                    yjLoginManager.getCodeVerifier()
            );
            refreshToken.execute();

            token = refreshToken.getResult();

            // The expiration value is passed through TokenHelper.toExpiryTime, and that converted
            // value, not the raw one, goes into the returned token.
            long expiresIn = token.getExpiration();
            String tokenString = token.getAccessToken();
            String refreshTokenString = token.getRefreshToken();

            long expiryTimeTmp = new TokenHelper().toExpiryTime(expiresIn);

            // The code verifier is emptied only after execute and getResult have succeeded; on an
            // exception it stays set.
            yjLoginManager.setCodeVerifier("");

            token = new OAuthToken(tokenString, expiryTimeTmp, refreshTokenString);
        } catch (RefreshTokenException e) {
            // The listener receives null on failure
            token = null;
        }

        return token;
    }
}
