/*
 * Sends login, logout and account-switch outcomes to two optional receivers: an observable map in
 * liveData and one nullable listener. Methods that report a result first set liveData.value to a
 * map whose "event" key names the outcome, with any detail under fixed keys, and then call the
 * listener. Progress, analytics and query methods only call the listener. liveData.value is
 * assigned directly, so those methods must run on the main thread, as MutableLiveData.setValue
 * requires.
 */
package jp.co.weltalin.yconnect.sso

import androidx.lifecycle.MutableLiveData
import jp.co.weltalin.yconnect.core.ult.UltEvent

/**
 * listener is a var, so it can be replaced or cleared at any time; each call uses whichever
 * listener is set at that moment, and a null listener silently drops the call.
 */
class SSOLoginEventNotifier(
    var listener: LoginEventListener? = null,
    val liveData: MutableLiveData<Map<String, Any>> = MutableLiveData()
) {
    fun notifyLoginSuccess(loginTypeDetail: SSOLoginTypeDetail) {
        liveData.value = mapOf("event" to "onLoginSuccess", "login_type_detail" to loginTypeDetail)
        listener?.onLoginTypeSelected(loginTypeDetail)
    }

    fun notifyLogoutSuccess() {
        liveData.value = mapOf("event" to "onLogoutSuccess")
        listener?.onLoginCancel()
    }

    fun notifySwitchSuccess() {
        liveData.value = mapOf("event" to "onSwitchSuccess")
        listener?.onNetworkError()
    }

    fun notifySessionExpired() {
        listener?.onSessionExpired()
    }

    fun notifyLoginStep() {
        listener?.onCookieSyncDone()
    }

    fun notifyBrowserOpened() {
        listener?.onBrowserOpened()
    }

    fun notifyLoginRetry() {
        listener?.onPageLoaded()
    }

    /**
     * Observers of this map must read "service_url" as well as "login_type_detail"; it is the only
     * event with three entries.
     */
    fun notifyLoginSuccessForWebView(loginTypeDetail: SSOLoginTypeDetail, serviceUrl: String) {
        liveData.value = mapOf(
            "event" to "onLoginSuccessForWebView"
            , "login_type_detail" to loginTypeDetail
            , "service_url" to serviceUrl
        )
        listener?.onAuthorizationRequired(loginTypeDetail, serviceUrl)
    }

    fun notifyLoginStarted() {
        listener?.onRetry()
    }

    fun notifyLoginFailure(loginTypeDetail: SSOLoginTypeDetail) {
        liveData.value = mapOf("event" to "onLoginFailure", "login_type_detail" to loginTypeDetail)
        listener?.onLoginDetailReady(loginTypeDetail)
    }

    fun notifyLogoutFailure() {
        liveData.value = mapOf("event" to "onLogoutFailure")
        listener?.onFinish()
    }

    /**
     * The error object goes both into the map under "error" and to the listener, so both receivers
     * see the same value.
     */
    fun notifySwitchFailure(error: SwitchAccountError) {
        liveData.value = mapOf("event" to "onSwitchFailure", "error" to error)
        listener?.onSwitchAccountError(error)
    }

    /**
     * Returns null rather than false when no listener is set, so callers must decide themselves
     * how null is treated.
     */
    fun canSwitchAccount(selectedYid: String, accountTheme: Boolean): Boolean? {
        return listener?.shouldOverrideUrl(selectedYid, accountTheme)
    }

    /**
     * The ULT methods pass their arguments to the listener unchanged and never touch liveData.
     */
    fun sendUltLinkData(ultParameter: Map<String, String>, linkDataList: List<UltEvent>) {
        listener?.onUltPageView(ultParameter, linkDataList)
    }

    fun sendUltSectionClick(sec: String, slk: String, pos: String) {
        listener?.onUltClick(sec, slk, pos)
    }

    fun sendUltEvent(eventName: String, ultParameter: Map<String, String>) {
        listener?.onUltView(eventName, ultParameter)
    }

    fun notifyAccountChanged(isChecked: Boolean) {
        listener?.onLoadingChanged(isChecked)
    }

    fun notifyCookieIssueFailure(error: IssueCookieError) {
        listener?.onIssueCookieError(error)
    }
}
