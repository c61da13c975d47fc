/*
 * Wires TokenLoader into the loader framework. The loader is built from the "nonce", "code" and
 * "id_token" bundle entries, and each finished result, null on failure, goes straight to the
 * listener. The listener must be non-null and is never cleared, so it receives every finished
 * load.
 */
package jp.co.weltalin.yconnect.sso.tokenloader;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import jp.co.weltalin.yconnect.core.oauth2.OAuthToken;

public class TokenLoaderCallbacks implements LoaderManager.LoaderCallbacks<OAuthToken> {

    private TokenResultListener listener;

    private Context context;

    public TokenLoaderCallbacks(Context context, TokenResultListener l) {
        this.context = context;
        this.listener = l;
    }

    @Override
    public Loader<OAuthToken> onCreateLoader(int id, Bundle args) {
        String nonce = args.getString("nonce");
        String code = args.getString("code");
        // The key is "id_token" with an underscore, unlike the "idToken" key used by the slogin
        // bundle.
        String idToken = args.getString("id_token");
        return new TokenLoader(context, nonce, idToken, code);
    }

    @Override
    public void onLoadFinished(Loader<OAuthToken> loader, OAuthToken data) {
        listener.onGetTokenLoaderFinished(data);
    }

    @Override
    public void onLoaderReset(Loader<OAuthToken> loader) {

    }
}
