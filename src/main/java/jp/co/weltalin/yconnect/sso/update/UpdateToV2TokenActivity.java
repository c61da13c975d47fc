/*
 * When created, the activity works out which stored accounts still need a v2 ID token and starts
 * loader 0 to update them in the background. When the result arrives, it destroys the loader. On
 * success, it also shares the logged-in account's token and sets the migration flag. It then
 * notifies the login step and finishes the login whether or not the update succeeded.
 */
package jp.co.weltalin.yconnect.sso.update;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.secret.TokenStorage;
import jp.co.weltalin.yconnect.sso.LoginBaseActivity;
import jp.co.weltalin.yconnect.sso.SSOLoginEventNotifier;
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail;
import jp.co.weltalin.yconnect.sso.YJLoginException;

public class UpdateToV2TokenActivity extends LoginBaseActivity implements UpdateCallback {

    private static final String TAG = UpdateToV2TokenActivity.class.getSimpleName();

    private TokenStorage tokenStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.info(TAG, "Update to V2 token.");
        tokenStore = TokenStorage.getInstance();

        List<String> allYids = tokenStore.getYidList(getApplicationContext());
        Bundle bundle = new Bundle();
        // load target to update.
        ArrayList<String> targetYidList = (ArrayList) TokenUpdater.getUpdateTargets(getApplicationContext(), allYids);
        bundle.putStringArrayList("updateList", targetYidList);
        UpdateLoaderCallbacks callbacks = new UpdateLoaderCallbacks(this, this);
        // Because initLoader reuses an existing loader with id 0, an update that is already
        // running continues instead of starting again.
        LoaderManager.getInstance(this).initLoader(0, bundle, callbacks);
    }

    @Override
    protected SSOLoginTypeDetail getLoginType() {
        return SSOLoginTypeDetail.UPDATE_ZERO_TAP_LOGIN;
    }

    @Override
    public void onLoginError(YJLoginException e) { }

    @Override
    public void onLoginFinished() { }

    /**
     * The notifier may be absent, so it is called only when it is non-null; finishLogin runs
     * either way.
     */
    private void showLoginToast() {
        SSOLoginEventNotifier notifier = YJLoginManager.getInstance().getLoginEventNotifier();
        if (notifier != null) {
            notifier.notifyLoginStep();
        }

        boolean isError = false;
        finishLogin(false, isError);
    }

    @Override
    public void onUpdateResult(Boolean isSuccess) {
        AppLogger.debug(TAG, "onFinishedUpdateToV2Token.");
        // Id 0 matches the initLoader call, so the finished loader is not delivered again.
        LoaderManager.getInstance(this).destroyLoader(0);
        // Unboxing is safe because performUpdate only ever returns true or false, never null.
        if (isSuccess) {
            // ログイン中のアカウント情報をSSOで共有
            TokenUpdater.syncSharedData(getApplicationContext());
            tokenStore.setMigrationFlag(getApplicationContext(), isSuccess);
        }
        // This runs on both success and failure, so the activity always finishes its login flow.
        showLoginToast();
    }
}
