/*
 * Resyncs the login state from the browser cookie. It first deletes the locally stored data of the
 * current login YID. Then, if a Y/T cookie exists, it starts LoginFlow with prompt "none";
 * otherwise it closes at once. Both callbacks close the activity with the login-done event sent
 * and no toast, so a success and an error look the same to the caller.
 */
package jp.co.weltalin.yconnect.sso;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.secret.TokenStorage;

/**
 * トークン取得の開始・完了を担うクラスです．
 *
 */
public class GetTokenAsyncTaskActivity extends LoginBaseActivity {

    private static final String logTag3 = GetTokenAsyncTaskActivity.class.getSimpleName();

    @Override
    protected SSOLoginTypeDetail getLoginType() {
        return SSOLoginTypeDetail.YCONNECT_LOGIN;
    }

    @Override
    protected String getLoadingMessage() {
        // Replaces the base class's generic text, so the spinner shown in onCreate reads as a sync
        // message.
        return "Yahoo! JAPAN ID\nログイン情報の同期中";
    }

    /**
     * 保存されているログイン中YIDのデータを削除します。
     */
    private void clearLoginYidData() {
        // Acts only when a non-empty login YID is stored. It clears that YID's data, then removes
        // the login YID record itself. Empty or null does nothing.
        TokenStorage tokenStorage = TokenStorage.getInstance();
        Context context = getApplicationContext();

        String loginYID = tokenStorage.getLoginYid(context);
        if (!TextUtils.isEmpty(loginYID)) {
            tokenStorage.clearYidData(context, loginYID);

            tokenStorage.deleteLoginYid(context, loginYID);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs before the cookie check, so stored login data is dropped even when the activity
        // then ends without a Y/T cookie.
        clearLoginYidData();
        if (!YJLoginManager.hasYtCookie(this)) {
            // Y/Tcookieが存在しない場合は終了
            AppLogger.info(logTag3, "not have Y/Tcookie.");
            finishLogin(true, false);
            return;
        }
        // Passes this activity for both of the first two arguments. Its onLoginError and
        // onLoginFinished then end the activity.
        new LoginFlow(
                this,
                this,
                "none",
                getLoginType()
        ).startLogin();
    }

    @Override
    public void onLoginError(YJLoginException e) {
        finishLogin(true, false);
    }

    @Override
    public void onLoginFinished() {
        finishLogin(true, false);
    }
}
