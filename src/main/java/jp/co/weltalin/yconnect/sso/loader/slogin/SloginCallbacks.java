/*
 * Turns a Bundle of slogin request values into a SloginTask and turns the task's string result
 * into a listener call. onCreateLoader reads each value under a fixed key, so the keys must match
 * the ones the Bundle was filled with. onLoadFinished sends the exact result "success" to
 * onSuccess and anything else to onError.
 */
package jp.co.weltalin.yconnect.sso.loader.slogin;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail;

public class SloginCallbacks implements LoaderManager.LoaderCallbacks<String> {

    private Context context;

    private SloginListener listener;

    public SloginCallbacks(Context context, SloginListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        // args must be non-null; a key that is missing from the Bundle reads as null here.
        String idToken = args.getString("idToken");
        String snonce = args.getString("snonce");
        String loginType = args.getString("loginType");
        String redirectUri = args.getString("redirectUri");
        String clientId = args.getString("clientId");
        String sdk = args.getString("sdk");
        SSOLoginTypeDetail loginTypeDetail = (SSOLoginTypeDetail)args.get("loginTypeDetail");
        // A missing "version" entry reads as 0, which SloginRequest treats like any value other
        // than 1 and so selects the v2 endpoint.
        int version = args.getInt("version");
        return new SloginTask(context, idToken, snonce, loginType, redirectUri, clientId, sdk, loginTypeDetail, version);
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        // Only the exact string "success" counts. A null result (network failure or no cookies)
        // and any error-code string both go to onError, with the string passed unchanged.
        if (data != null && data.equals("success")) {
            listener.onSuccess();
        } else {
            listener.onError(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {

    }
}
