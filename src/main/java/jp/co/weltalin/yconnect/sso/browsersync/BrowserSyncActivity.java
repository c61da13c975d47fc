/*
 * Runs the flow that offers to log the browser in using the app's current login. onCreate checks
 * that Custom Tabs are usable and that the user is logged in, then shows a confirmation dialog. On
 * confirm, BsTokenTask fetches a token in the background, and the token is embedded in a login URI
 * that opens in a Custom Tab. The browser returns by redirecting here with nonce and code query
 * parameters, which onResume reads through getIntent, kept current by onNewIntent. Failures and
 * cancels go through finishWithResult, and success goes through handleSuccessCode.
 */
package jp.co.weltalin.yconnect.sso.browsersync;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jp.co.weltalin.yconnect.SdkConfig;
import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.core.oidc.idtoken.IdToken;
import jp.co.weltalin.yconnect.core.ult.UltLogger;
import jp.co.weltalin.yconnect.data.util.NonceGenerator;
import jp.co.weltalin.yconnect.secret.TokenStorage;
import jp.co.weltalin.yconnect.sso.ProgressHandler;
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail;
import jp.co.weltalin.yconnect.sso.chrome.ChromeCustomTabsHelper;
import jp.co.weltalin.yconnect.sso.chrome.ChromeCustomTabsListener;

/**
 * ブラウザログイン共有のフロー処理を行うクラスです。
 *
 */

public class BrowserSyncActivity extends FragmentActivity implements BrowserSyncCallback, BrowserSyncDialogFragment.Listener {

    static final String TAG = BrowserSyncActivity.class.getSimpleName();

    private UltLogger ultLogger = null;

    /**
     * Created lazily by showProgress, so onPause, onResume and onDestroy act on it only after a
     * token request has started; resume re-attaches this activity and destroy detaches it.
     */
    private ProgressHandler progressHandler;

    /**
     * Sent as redirect_uri in the login URI. It is read from the browsersync_urischeme extra on a
     * fresh start and restored from saved state after recreation.
     */
    private String redirectUriScheme;

    /**
     * Generated once per fresh start and kept across recreation. It is sent with the token
     * request, and a redirect is accepted only when its nonce query parameter equals this value.
     */
    private String nonce = null;

    // 結果を通知済みかどうかの判定用フラグ
    boolean finished = false;

    // Chromeカスタムタブを起動したかどうかのフラグ
    private boolean chromeLaunched = false;

    /**
     * 初期化処理
     *
     * @param savedInstanceState アプリに保存される値
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ultLogger = new UltLogger(this, YJLoginManager.getInstance().getClientId());

        // ChromeCustomTabs が利用可能かチェックします
        if (!ChromeCustomTabsHelper.isCustomTabsUsable(getApplicationContext(), SdkConfig.getInstance().getCustomTabsPackage())) {
            AppLogger.info(TAG, "Unable to use ChromeCustomTabs.");
            // Code -2 reports onBrowserSyncFailure(false) to the listener without a toast, the
            // same as the not-logged-in case below.
            finishWithResult(-2);
            return;
        }

        // ログイン済みかチェックします
        if (!YJLoginManager.isLoggedIn(getApplicationContext())) {
            AppLogger.info(TAG, "Please login before calling this method.");
            finishWithResult(-2);
            return;
        }

        // Keys match those written in onSaveInstanceState. The view event and a new nonce happen
        // only on a fresh start, so recreation keeps the nonce that the token request used.
        if (savedInstanceState != null) {
            this.redirectUriScheme = savedInstanceState.getString("uri");
            this.nonce = savedInstanceState.getString("bs_nonce");
            this.chromeLaunched = savedInstanceState.getBoolean("chrome_launch_flag");
        } else {
            Intent intent = getIntent();
            this.redirectUriScheme = intent.getStringExtra("browsersync_urischeme");
            this.nonce = new NonceGenerator().newNonce();
            ultLogger.sendEvent("browsersync", "view");
        }

        // Intent data means this launch is the browser's redirect, so no dialog is shown and
        // onResume handles the result. Only a plain launch needs a redirect scheme and the dialog.
        if (TextUtils.isEmpty(getIntent().getDataString())) {
            if (TextUtils.isEmpty(this.redirectUriScheme)) {
                AppLogger.warn(TAG, "Custom Uri Scheme is not set");
                finishWithResult(-2);
                return;
            }
            final String TAG_DIALOG = "jp.co.weltalin.yconnect.sso.browsersync.dialog";
            // すでに別のダイアログが生成されている場合は再利用せずに表示しなおす
            Fragment dialog = getSupportFragmentManager().findFragmentByTag(TAG_DIALOG);
            // A fragment restored under the same tag is dismissed if its dialog is showing, and
            // then a new dialog is shown in its place.
            if ((dialog instanceof DialogFragment)) {
                DialogFragment d = (DialogFragment) dialog;
                final Dialog target = d.getDialog();
                if(target == null) {
                    // 何もしない
                } else if(target.isShowing()) {
                    d.dismiss();
                }
            }
            BrowserSyncDialogFragment.newInstance().show(getSupportFragmentManager(), TAG_DIALOG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (progressHandler != null) {
            progressHandler.setActivity(null);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume runs after onNewIntent, so replacing the stored intent lets it read the
        // redirect URI instead of the intent that first started the activity.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (progressHandler != null) {
            progressHandler.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (progressHandler != null) {
            progressHandler.setActivity(this);
            progressHandler.resume();
        }

        // Chrome起動時の戻り判定
        String dataUriString = getIntent().getDataString();

        if (TextUtils.isEmpty(dataUriString)) {
            // なにもしない
        } else {
            Uri dataUri = Uri.parse(dataUriString);
            String nonce = dataUri.getQueryParameter("nonce");
            // A missing or mismatched nonce ends with -999, which shows a toast and reports
            // failure.
            if (!TextUtils.isEmpty(nonce) && nonce.equals(this.nonce)) {
                // noop.
            } else {
                finishWithResult(-999);
                return;
            }

            int resultCode;
            try {
                // Integer.parseInt throws NumberFormatException for a missing code parameter as
                // well as for non-numeric text, so both cases end with -1.
                resultCode = Integer.parseInt(dataUri.getQueryParameter("code"));
            } catch (NumberFormatException e) {
                AppLogger.debug(TAG, "Redirect Uri's code is invalid.");
                finishWithResult(-1);
                return;
            }

            // Codes are grouped by thousands. For example, 13005 is a client error and ends with
            // -1, while 12001 goes to handleSuccessCode. Anything outside 12000 to 14999 also ends
            // with -1.
            if (resultCode >= 14000 && resultCode < 15000) {
                // system error.
                AppLogger.debug(TAG, "Redirect Uri's code is system error:" + resultCode);
                finishWithResult(-1);
                return;
            } else if (resultCode >= 13000 && resultCode < 14000) {
                // client error.
                AppLogger.debug(TAG, "Redirect Uri's code is client error:" + resultCode);
                finishWithResult(-1);
                return;
            } else if (resultCode >= 12000 && resultCode < 13000) {
                // Success.
                AppLogger.debug(TAG, "Slogin Redirect Uri's code is success:" + resultCode);
                handleSuccessCode(resultCode);
                return;
            } else {
                // 未定義の値
                AppLogger.debug(TAG, "Unknown SLogin result code. code is " + resultCode);
                finishWithResult(-1);
            }
        }

        // A plain resume after a tab was launched means the user came back without a redirect, so
        // it counts as a cancel. If the unknown-code branch above has already finished, the
        // finished flag makes this call do nothing.
        if (chromeLaunched) {
            // Chromeカスタムタブから戻ってきた場合はキャンセル扱いとする
            chromeLaunched = false;
            finishWithResult(-3);
        }
    }

    /**
     * 成功時の処理を実施します
     *
     * @param resultCode 成功時のコード
     */
    private void handleSuccessCode(int resultCode) {

        ///Activity上で表示するToastメッセージの文言
        String message = "";

        // The success callback fires before the code is inspected, so every code from 12000 to
        // 12999 reports success, including codes that only log a warning.
        YJLoginManager yjLoginManager = YJLoginManager.getInstance();
        if (yjLoginManager.getBrowserSyncListener() != null) {
            yjLoginManager.getBrowserSyncListener().onBrowserSyncSuccess();
        }

        switch (resultCode) {
            case 12000: {
                // If no login ID token is stored, the message stays empty and no toast is shown.
                IdToken idToken = TokenStorage.getInstance().loadLoginIdToken(getApplicationContext());
                if (idToken != null) {
                    String alias = idToken.getAlias();
                    message = alias + "でブラウザーにログインしました";
                }

                break;
            }
            case 12001:
            case 12002: {
                message = "すでにブラウザーでログイン中です";
                break;
            }
            default: {
                //上記以外のコード
                AppLogger.warn(TAG, "Unknown result success code.");
                break;
            }
        }

        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /**
     * Maps an internal result code to listener calls and toasts, then finishes. -3 reports
     * onBrowserSyncFailure(true), -2 reports false silently, and -999 and -1 each show a toast
     * before reporting false. Because finished is set after dispatch, only the first call notifies
     * anyone.
     */
    private void finishWithResult(int resultCode) {
        // すでにfinishWithResultが呼ばれている可能性もあるので2度呼びをガードする
        if (finished) {
            return;
        }

        YJLoginManager yjLoginManager = YJLoginManager.getInstance();
        switch (resultCode) {
            case -3: {
                //キャンセルされた場合
                if (yjLoginManager.getBrowserSyncListener() != null) {
                    yjLoginManager.getBrowserSyncListener().onBrowserSyncFailure(true);
                }
                break;
            }
            case -2: {
                //利用条件を満たさない場合
                if (yjLoginManager.getBrowserSyncListener() != null) {
                    yjLoginManager.getBrowserSyncListener().onBrowserSyncFailure(false);
                }
                break;
            }
            case -999: {
                //不正なCallbackの場合
                Toast.makeText(getApplicationContext(), "不正な操作が行われました", Toast.LENGTH_SHORT).show();
                if (yjLoginManager.getBrowserSyncListener() != null) {
                    yjLoginManager.getBrowserSyncListener().onBrowserSyncFailure(false);
                }
                break;
            }
            case -1: {
                //ブラウザーのログインに失敗した場合
                Toast.makeText(getApplicationContext(), "ブラウザーのログインに失敗しました", Toast.LENGTH_SHORT).show();
                if (yjLoginManager.getBrowserSyncListener() != null) {
                    yjLoginManager.getBrowserSyncListener().onBrowserSyncFailure(false);
                }
                break;
            }
        }

        finished = true;

        finish();
    }

    /**
     * Takes scheme, authority and path from the yconnect.browsersync.slogin.url system property,
     * or the built-in default when it is unset. It then appends the token, login type, redirect
     * URI, client ID, login type detail, and the SDK version with an a suffix.
     */
    private static Uri buildSloginUri(String token, String uri) {
        YJLoginManager yjLoginManager = YJLoginManager.getInstance();

        Uri.Builder builder = new Uri.Builder();
        Uri sloginUrl = Uri.parse(System.getProperty("yconnect.browsersync.slogin.url", "https://app.auth.login.example/connect/v2/slogin"));
        builder.scheme(sloginUrl.getScheme());
        builder.authority(sloginUrl.getAuthority());
        builder.path(sloginUrl.getPath());
        builder.appendQueryParameter("token", token);
        builder.appendQueryParameter("login_type", "browsersync");
        builder.appendQueryParameter("redirect_uri", uri);
        builder.appendQueryParameter("client_id", yjLoginManager.getClientId());
        builder.appendQueryParameter("login_type_detail", SSOLoginTypeDetail.BROWSER_LOGIN_SYNC.getValue());
        builder.appendQueryParameter("sdk", YJLoginManager.getSdkVersion() + "a");
        // トークンを含むクエリはログに出力しない
        AppLogger.debug(TAG, sloginUrl.toString());
        return builder.build();
    }

    /**
     * Expects progressHandler to exist. It is called only from the token callbacks, which follow
     * showProgress in onConfirm.
     */
    private void hideProgress() {
        // プログレスダイアログを閉じる
        progressHandler.sendMessage(progressHandler.obtainMessage(2));
    }

    /**
     * Creating and attaching the handler on first use is what starts lifecycle management of it in
     * onPause, onResume and onDestroy.
     */
    private void showProgress() {
        if (progressHandler == null ) {
            progressHandler = new ProgressHandler();
            progressHandler.setActivity(this);
        }
        // プログレスダイアログを表示する
        progressHandler.sendMessage(progressHandler.obtainMessage(1, "通信中..."));
    }

    /**
     * Saving chromeLaunched means a return from the tab after recreation is still treated as a
     * cancel.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("uri", redirectUriScheme);
        outState.putBoolean("chrome_launch_flag", chromeLaunched);
        outState.putString("bs_nonce", nonce);
        super.onSaveInstanceState(outState);
    }

    /**
     * Reached from the dialog's negative button or back key, and reported to the listener as a
     * cancel through -3.
     */
    @Override
    public void onCancel(BrowserSyncDialogFragment dialog) {
        ultLogger.sendEvent("browsersync", "cancel");
        dialog.dismiss();
        finishWithResult(-3);
    }

    /**
     * Progress is shown before the task starts, so hideProgress in either token callback finds a
     * handler.
     */
    @Override
    public void onConfirm(BrowserSyncDialogFragment dialog) {
        ultLogger.sendEvent("browsersync", "yes");
        dialog.dismiss();
        showProgress();
        // tokenの取得
        new BsTokenTask(getApplicationContext(), nonce, this).execute();
    }

    @Override
    public void onTokenFailure() {
        hideProgress();
        finishWithResult(-1);
    }

    /**
     * A tab is launched when warm-up succeeds, or after a failed warm-up on API level 26 (O) and
     * above. chromeLaunched is set just before launching, so the next plain resume counts as a
     * cancel. Below O, a failed warm-up ends with -1.
     */
    @Override
    public void onTokenReceived(String token) {
        final Uri uri = buildSloginUri(token, redirectUriScheme);
        hideProgress();
        ChromeCustomTabsHelper.getInstance().warmUp(getApplicationContext(), uri, new ChromeCustomTabsListener() {
            @Override
            public void onCustomTabsReady() {
                AppLogger.debug(TAG, "Succeed to WarmUp BrowserLoginSync.");
                // チェック完了後Chromeカスタムタブを起動する
                chromeLaunched = true;
                ChromeCustomTabsHelper.getInstance().launchCustomTab(
                        BrowserSyncActivity.this, ChromeCustomTabsHelper.findChromePackage(getApplicationContext()), uri);
            }

            @Override
            public void onCustomTabsFailed() {
                AppLogger.info(TAG, "Failed to WarmUp BrowserLoginSync.");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // WarmUpに失敗してもChromeカスタムタブを起動する
                    chromeLaunched = true;
                    ChromeCustomTabsHelper.getInstance().launchCustomTab(
                            BrowserSyncActivity.this, ChromeCustomTabsHelper.findChromePackage(getApplicationContext()), uri);
                } else {
                    // ChromeCustomTabsが利用できないので処理終了
                    finishWithResult(-1);
                }
            }
        });
    }
}
