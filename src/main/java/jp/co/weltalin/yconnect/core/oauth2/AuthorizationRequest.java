/*
 * Builds the authorization URL from the endpoint's scheme, authority and path plus client_id,
 * response_type, state, redirect_uri and any extra parameters. The setters must be called before
 * build, since build reads the fields at that moment. addParameter appends to the shared builder
 * straight away, so extra parameters come before the four standard ones. build does not reset the
 * builder, so each call appends the standard four again.
 */
package jp.co.weltalin.yconnect.core.oauth2;

import android.net.Uri;

import jp.co.weltalin.yconnect.signature.AppLogger;

/**
 * 認可リクエストを表すクラス。
 *
 */
public class AuthorizationRequest {

    private static final String TAG = "c";

    private String endpoint;
    private String clientId;

    private String responseType;
    private String state;
    private String redirectUri;

    private Uri.Builder uriBuilder;

    public AuthorizationRequest(final String endpoint, final String clientId) {
        this.endpoint = endpoint;
        this.clientId = clientId;
        uriBuilder = new Uri.Builder();
    }

    /**
     * 認可リクエストのURLを構築します。
     *
     * @return 構築したURL
     */
    public Uri build() {
        final Uri uri = Uri.parse(endpoint);

        uriBuilder.scheme(uri.getScheme());
        uriBuilder.encodedAuthority(uri.getEncodedAuthority());
        // Only scheme, authority and path are copied, so any query already in the endpoint is not
        // carried over.
        uriBuilder.path(uri.getPath());

        uriBuilder.appendQueryParameter("client_id", clientId);

        uriBuilder.appendQueryParameter("response_type", responseType);
        uriBuilder.appendQueryParameter("state", state);
        uriBuilder.appendQueryParameter("redirect_uri", redirectUri);

        // The URL is built twice here, once for the log and once for the result; both calls see
        // the same builder state.
        AppLogger.debug(TAG, uriBuilder.build().toString());

        return uriBuilder.build();
    }

    public void setResponseType(final String responseType) {
        this.responseType = responseType;
    }

    public void setState(final String state) {
        this.state = state;
    }

    public void setRedirectUri(final String redirectUri) {
        this.redirectUri = redirectUri;
    }

    /**
     * Adds the parameter only when the key is not yet in the builder's query. The standard four
     * are appended only in build, so this check does not see them.
     */
    public void addParameter(final String key, final String value) {
        final String urlValue = uriBuilder.build().getQueryParameter(key);
        if (urlValue == null) {
            uriBuilder.appendQueryParameter(key, value);
        }
    }
}
