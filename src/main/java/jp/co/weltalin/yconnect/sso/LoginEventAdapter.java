/*
 * Implements every LoginEventListener method with an empty body, so a host can subclass this and
 * override only the events it needs. The one method with a result, shouldOverrideUrl, answers
 * false for any url and for either value of manualDetect.
 */
package jp.co.weltalin.yconnect.sso;

import java.util.List;
import java.util.Map;

import jp.co.weltalin.yconnect.core.ult.UltEvent;

public class LoginEventAdapter implements LoginEventListener {

    @Override
    public void onLoginCancel() {

    }

    @Override
    public void onUltClick(String area, String xpath, String resultData) {

    }

    @Override
    public void onUltView(String area, Map<String, String> resultData) {

    }

    @Override
    public void onUltPageView(Map<String, String> pageParams, List<UltEvent> ultEvent) {

    }

    @Override
    public void onIssueCookieError(IssueCookieError error) {

    }

    @Override
    public void onLoginTypeSelected(SSOLoginTypeDetail loginType) {

    }

    @Override
    public void onAuthorizationRequired(SSOLoginTypeDetail loginType, String stma) {

    }

    @Override
    public void onSwitchAccountError(SwitchAccountError error) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * By the interface's contract, false lets the access go ahead. A subclass must override this
     * to hold back any url.
     */
    @Override
    public boolean shouldOverrideUrl(String url, boolean manualDetect) {
        return false;
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onLoginDetailReady(SSOLoginTypeDetail ssoLoginTypeDetail) {

    }

    @Override
    public void onPageLoaded() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onNetworkError() {

    }

    @Override
    public void onCookieSyncDone() {

    }

    @Override
    public void onBrowserOpened() {

    }

    @Override
    public void onSessionExpired() {

    }
}
