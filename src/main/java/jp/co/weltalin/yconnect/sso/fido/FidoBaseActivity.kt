/*
 * Provides a base activity for FIDO logins that shows a progress dialog during network work and
 * ends the screen once a login callback fires. The error and success callbacks from
 * LoginBaseActivity close the dialog and go through finishLoginActivity. That method either
 * returns a LoginResult to the caller or hands off to finishLogin, depending on a flag read in
 * onCreate. Successes also reset the user's stored FIDO last-failure time to 0, saving it locally
 * and in the shared data store. Subclasses supply the dialog tag.
 */
package jp.co.weltalin.yconnect.sso.fido

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.data.storage.FidoLogList
import jp.co.weltalin.yconnect.data.util.CookieUtil
import jp.co.weltalin.yconnect.sdk.SharedData
import jp.co.weltalin.yconnect.secret.TokenStorage
import jp.co.weltalin.yconnect.signature.AppLogger
import jp.co.weltalin.yconnect.sso.LoginBaseActivity
import jp.co.weltalin.yconnect.sso.LoginResult
import jp.co.weltalin.yconnect.sso.LoginResultType
import jp.co.weltalin.yconnect.sso.ProgressDialogFragment
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail
import jp.co.weltalin.yconnect.sso.YJLoginException
import jp.co.weltalin.yconnect.sso.shareddata.SharedDataSaveCallback
import jp.co.weltalin.yconnect.sso.shareddata.SharedDataSaver

abstract class FidoBaseActivity : LoginBaseActivity() {

    companion object {
        private val TAG: String = FidoBaseActivity::class.java.simpleName
    }

    /**
     * Stays null until showProgressDialog runs, in which case the dismiss calls below do nothing.
     */
    private var dialog: ProgressDialogFragment? = null
    protected var serviceUrl: String? = null
    /**
     * True when the caller wants the outcome returned through setResult; it is kept across
     * recreation by onSaveInstanceState.
     */
    private var isHandleActivityResult = false

    fun showProgressDialog() {
        // If newInstance returns null, no dialog is shown and dialog stays null.
        dialog = ProgressDialogFragment.newInstance()
            ?.apply { arguments = Bundle().apply { putString("Message", "通信中...") } }
        dialog?.show(supportFragmentManager, dialogTag)
    }

    protected abstract val dialogTag: String

    protected fun getDialog(): ProgressDialogFragment? = dialog

    override fun onLoginError(e: YJLoginException) {
        // dismissAllowingStateLoss avoids the exception that a normal dismiss throws once the
        // activity's state has been saved.
        dialog?.dismissAllowingStateLoss()
        finishLoginActivity(LoginResultType.FAILURE, null, e)
    }

    override fun onLoginUrlReceived(serviceUrl: String) {
        super.onLoginUrlReceived(serviceUrl)
        dialog?.dismissAllowingStateLoss()
        // Passing 0 resets the recorded last failure time after a successful login.
        updateLastFailureDateTime(0L)
        finishLoginActivity(LoginResultType.SUCCESS, serviceUrl, null)
    }

    override fun onLoginFinished() {
        dialog?.dismissAllowingStateLoss()
        updateLastFailureDateTime(0L)
        finishLoginActivity(LoginResultType.SUCCESS, null, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        disableLoadingIndicator()
        super.onCreate(savedInstanceState)
        // Saved state takes priority, so after recreation the intent extras are not read again.
        savedInstanceState?.let {
            serviceUrl = it.getString("service_url")
            isHandleActivityResult = it.getBoolean("is_handle_activity_result")
        } ?: run {
            serviceUrl = intent.getStringExtra("service_url")
            isHandleActivityResult = intent.getBooleanExtra("is_handle_activity_result", false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("service_url", serviceUrl)
        outState.putBoolean("is_handle_activity_result", isHandleActivityResult)
    }

    override fun getLoginType(): SSOLoginTypeDetail = SSOLoginTypeDetail.FIDO

    internal fun finishLoginActivity(
        loginResultType: LoginResultType, serviceUrl: String?, error: Throwable?,
    ) {
        when (loginResultType) {
            LoginResultType.SUCCESS -> {
                // Both outcomes finish with RESULT_OK; the caller tells success from failure by
                // the LoginResult type in the login_result extra.
                if (isHandleActivityResult) {
                    CookieUtil.flushCookies()
                    val loginResult = LoginResult.Success(serviceUrl)
                    val data = Intent()
                    data.putExtra("login_result", loginResult)
                    setResult(Activity.RESULT_OK, data)
                    finish()
                } else {
                    // Success passes the service URL on, while the failure branch below calls
                    // finishLogin without one.
                    finishLogin(true, true, serviceUrl)
                }
            }
            LoginResultType.FAILURE -> {
                if (isHandleActivityResult) {
                    CookieUtil.flushCookies()
                    val loginResult = LoginResult.Failure(error)
                    val data = Intent()
                    data.putExtra("login_result", loginResult)
                    setResult(Activity.RESULT_OK, data)
                    finish()
                } else {
                    finishLogin(true, false)
                }
            }
        }
    }

    protected fun updateLastFailureDateTime(unixtime: Long) {
        val yjLoginManager = YJLoginManager.getInstance()
        val dataManager = TokenStorage.getInstance()
        // With no stored yid, nothing is saved locally or shared.
        val yid = yjLoginManager.loadYid(applicationContext) ?: run {
            return
        }

        val fidoLog: FidoLogList.FidoLog? = dataManager.getFidoLog(applicationContext, yid)
        // An existing log is copied with the new time and a missing one is created fresh. For
        // example, a stored failure time of 1700000000 becomes 0 after a success.
        val updatedFidoLog = fidoLog?.copy(unixtime) ?: FidoLogList.FidoLog(unixtime)
        dataManager.saveFidoLog(applicationContext, yid, updatedFidoLog)
        // The shared record is rebuilt from the currently stored ID tokens and snonce plus the
        // updated log's string form, so all four fields are written together.
        val sharedData = SharedData(
            dataManager.getSharedIdTokenV1(applicationContext),
            dataManager.getSnonce(applicationContext),
            dataManager.getSharedIdTokenV2(applicationContext),
            updatedFidoLog.toString(),
        )
        val saver = SharedDataSaver(applicationContext)
        // The callback only logs the old and new failure times once the save completes.
        saver.saveSharedData(sharedData, LastFailureTimeCallback(fidoLog, updatedFidoLog))
    }

    private class LastFailureTimeCallback(
        private val previousLog: FidoLogList.FidoLog?,
        private val updatedLog: FidoLogList.FidoLog,
    ) : SharedDataSaveCallback {
        override fun onSaved() {
            AppLogger.debug(
                TAG,
                "updated last failure time ${previousLog?.lastFailureTime} to ${updatedLog.lastFailureTime}",
            )
        }
    }
}
