/*
 * Hands out the current access token as an RxJava Single. getAccessTokenWithLogin answers guests
 * at once with an empty string, while getAccessToken always goes through loadAccessToken and so
 * errors for them. Both run loadAccessToken on the io scheduler and deliver on the main thread.
 * loadAccessToken refreshes only an expired token, and falls back to the stored token when the
 * refresh yields nothing. One lazily created instance holds only the application context.
 */
package jp.co.weltalin.android.ychiebukuro.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.oauth2.OAuthToken;

/**
 * The signed-in user's access token and user id (yid) for the screens and services, one instance for
 * the whole app. An expired token is refreshed first (off the main thread); the results are
 * delivered on the main thread.
 */
public class SharedLoginHelper {

    private static SharedLoginHelper instance;

    private final Context context;

    private SharedLoginHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two first callers on different threads cannot each create an instance; once
     * it exists, the context passed by later calls has no effect.
     */
    public static synchronized SharedLoginHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SharedLoginHelper(context);
        }
        return instance;
    }

    /**
     * Same as {@link #getInstance(Context)}.
     */
    public static SharedLoginHelper from(Context context) {
        return getInstance(context);
    }

    /**
     * The access token of the signed-in user, or an empty one when nobody is signed in: the calls
     * that take a token then go out as public calls (the screens load for guests too), and a screen
     * that needs a user starts the login itself.
     */
    public Single<String> getAccessTokenWithLogin(Activity activity) {
        // Checked on the calling thread when the Single is built, not when it is subscribed, so a
        // later sign-in does not change a Single already returned.
        if (!YJLoginManager.isLoggedIn(context)) {
            // Single.just emits on the subscriber's thread with no scheduler switch, unlike the
            // signed-in path.
            return Single.just("");
        }
        // fromCallable defers loadAccessToken until subscription; subscribeOn moves the possible
        // network refresh to io, and observeOn brings the result back to main.
        return Single.fromCallable(this::loadAccessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same as {@link #getAccessTokenWithLogin(Activity)}.
     */
    public Single<String> withContext(Activity activity) {
        return getAccessTokenWithLogin(activity);
    }

    /**
     * The access token of the signed-in user for work without a screen (services): refreshed when
     * expired, and failing with IllegalStateException when nobody is signed in.
     */
    public Single<String> getAccessToken() {
        // No sign-in check here: for a guest the stored token is empty, and the Single errors with
        // IllegalStateException, delivered on the main thread.
        return Single.fromCallable(this::loadAccessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs off the main thread: a refresh of an expired token goes to the sign-in server.
     */
    private String loadAccessToken() throws Exception {
        YJLoginManager manager = YJLoginManager.getInstance();
        // A token that has not expired is read straight from storage with no server call.
        if (manager.isAccessTokenExpired(context)) {
            OAuthToken refreshed = manager.refreshAccessToken(context);
            // A null refresh result, or one with an empty token, falls through to the stored
            // token; an exception from refreshAccessToken becomes the Single's error.
            if (refreshed != null && !TextUtils.isEmpty(refreshed.getAccessToken())) {
                return refreshed.getAccessToken();
            }
        }
        String accessToken = manager.getAccessToken(context);
        if (TextUtils.isEmpty(accessToken)) {
            // fromCallable turns this throw into onError, so subscribers need an error handler.
            throw new IllegalStateException("Not signed in");
        }
        return accessToken;
    }
}
