/*
 * Starts the slogin loader and forwards its outcome to a listener set by the caller, then drops
 * the listener. startSlogin packs the ID token, snonce, login type detail and the manager's
 * redirect URI, client ID and SDK version into a Bundle. It then starts loader 1 with
 * SloginCallbacks that report back to this object. onSuccess and onError forward to the listener
 * and then clear it. setListener therefore has to be called before startSlogin for the result to
 * reach anyone.
 */
package jp.co.weltalin.yconnect.sso.loader.slogin;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.core.oidc.idtoken.IdToken;
import jp.co.weltalin.yconnect.core.oidc.idtoken.IdTokenException;
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail;
import jp.co.weltalin.yconnect.sso.shareddata.DeleteCallback;
import jp.co.weltalin.yconnect.sso.shareddata.SharedDataDeleter;

public class SloginController implements SloginListener {

    private static final String TAG = SloginController.class.getSimpleName();

    /**
     * Set by setListener and set back to null after the first success or error is forwarded.
     */
    private SloginListener listener;

    /**
     * Application context captured in startSlogin and used later to build SharedDataDeleter, so it
     * is null until startSlogin has run.
     */
    private Context context;

    @Override
    public void onError(String code) {
        AppLogger.info(TAG, "Slogin failed. errorCode:" + code);
        // code is the numeric string from the error redirect's query. null means no code at all
        // (empty location, network failure or no cookies) and skips parsing, so errorCode stays 0.
        int errorCode = 0;
        if (code != null) {
            errorCode = Integer.parseInt(code);
        }

        // Example: "1200" parses to 1200, which is below 11000, so shared login data is deleted
        // first and the listener is told afterwards. "11005" or null notifies the listener at
        // once.
        if (code != null && errorCode < 11000) {
            // Shared login data is deleted before the listener is notified
            SharedDataDeleter deleter = new SharedDataDeleter(context);
            deleter.deleteSharedData(new DeleteCallback() {
                @Override
                public void onDeleted() {
                    if (listener != null) {
                        // Both branches pass null as the code, so the listener never sees the
                        // server's error code.
                        listener.onError(null);
                        clearListener();
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onError(null);
                clearListener();
            }
        }
    }

    @Override
    public void onSuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
        clearListener();
    }

    public void startSlogin(
            FragmentActivity activity,
            String idToken,
            String snonce,
            SSOLoginTypeDetail loginTypeDetail
    ) {
        // The application context is kept for the later deletion callback, while the activity
        // itself goes to SloginCallbacks and LoaderManager.
        context = activity.getApplicationContext();

        YJLoginManager manager = YJLoginManager.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("idToken", idToken);
        bundle.putString("snonce", snonce);
        // Every request started here uses the fixed login type "suggest".
        bundle.putString("loginType", "suggest");
        bundle.putString("redirectUri", manager.getRedirectUri());
        bundle.putString("clientId", manager.getClientId());
        bundle.putString("sdk", YJLoginManager.getSdkVersion());
        bundle.putSerializable("loginTypeDetail", loginTypeDetail);

        try {
            // The token is parsed only to read its version, which picks the v1 or v2 slogin
            // endpoint in SloginRequest.
            IdToken idt = new IdToken(idToken);
            bundle.putInt("version", idt.getVersion());
        } catch (IdTokenException e) {
            onError(null);
        }

        SloginCallbacks callbacks = new SloginCallbacks(activity, this);

        // With initLoader, an existing loader with id 1 in this activity is reused and keeps its
        // original arguments. Only the callbacks are taken from this call.
        LoaderManager.getInstance(activity).initLoader(1, bundle, callbacks);
    }

    public void clearListener() {
        this.listener = null;
    }

    public void setListener(SloginListener listener) {
        this.listener = listener;
    }
}
