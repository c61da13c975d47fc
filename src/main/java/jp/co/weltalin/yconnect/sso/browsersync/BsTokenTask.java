/*
 * Runs BsTokenClient off the main thread and delivers the result to a BrowserSyncCallback on the
 * main thread. A non-empty token goes to onTokenReceived. A null or empty token, including one
 * caused by a client exception, goes to onTokenFailure.
 */
package jp.co.weltalin.yconnect.sso.browsersync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import jp.co.weltalin.yconnect.signature.AppLogger;

class BsTokenTask extends AsyncTask<Integer, Void, String> {

    private static final String TAG = BsTokenTask.class.getSimpleName();

    private BrowserSyncCallback listener;
    @SuppressLint("StaticFieldLeak")
    private Context context;

    private String nonce;

    BsTokenTask(Context context, String nonce, BrowserSyncCallback listener) {
        this.listener = listener;
        this.context = context.getApplicationContext();
        this.nonce = nonce;
    }

    @Override
    protected String doInBackground(Integer... integers) {
        try {
            BsTokenClient bsTokenClient = new BsTokenClient(this.context, this.nonce);
            bsTokenClient.requestToken();
            return bsTokenClient.getToken();
        } catch (BsTokenClientException e) {
            AppLogger.warn(TAG, "Failed to get BsToken. Error Message is " +
                    "\"" + e.getMessage() + "\"");
        }
        return null;
    }

    @Override
    protected void onPostExecute(String token) {
        if (TextUtils.isEmpty(token)) {
            listener.onTokenFailure();
        } else {
            listener.onTokenReceived(token);
        }
        // References are cleared after the single callback, so the finished task holds neither the
        // callback nor the context.
        listener = null;
        context = null;
    }
}
