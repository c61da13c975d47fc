/*
 * Drives FIDO device registration in two steps through FidoRegisterViewModel. onCreate requests a
 * pending intent; on success its intent sender is launched with request code 100. The result comes
 * back in onActivityResult and is passed to viewModel.register. A successful registration hands
 * its value to LoginFlow.startAuthorization, and any failure dismisses the dialog and ends the
 * login as FAILURE. When the activity is recreated from saved state, it closes the launched FIDO
 * screen and sets up nothing, so viewModel stays null.
 */
package jp.co.weltalin.yconnect.sso.fido

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.yconnect.EventObserver
import jp.co.weltalin.yconnect.YCResult
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.signature.AppLogger
import jp.co.weltalin.yconnect.data.util.CookieUtil
import jp.co.weltalin.yconnect.sso.LoginFlow
import jp.co.weltalin.yconnect.sso.LoginResultType
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail

/**
 * 端末登録用のActivity
 */
class FidoRegisterActivity(
    override val dialogTag: String = "jp.co.weltalin.yconnect.sso.fido.FidoRegisterActivity.dialog"
) : FidoBaseActivity() {
    private val yjLoginManager: YJLoginManager = YJLoginManager.getInstance()
    /**
     * Stays null if onCreate returned early on restore; onActivityResult checks for that case.
     */
    private var viewModel: FidoRegisterViewModel? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This is the same request code used by startIntentSenderForResult and finishActivity
        // below; other codes are ignored here.
        if (requestCode == 100) {
            AppLogger.info(TAG, "The result was returned from FIDO API")
            val viewModel = viewModel
            if (viewModel != null) {
                // Precondition: YJLoginManager must already hold a client ID, or the !! throws.
                val clientId = yjLoginManager.clientId!!
                viewModel.register(
                    clientId,
                    CookieUtil.getCookies(applicationContext),
                    resultCode,
                    data
                )
            } else {
                // リザルトを受け取ったタイミングでViewModelが破棄されているので端末登録失敗
                val error =
                    FidoRegisterException(FidoRegisterError.LIFECYCLE_ERROR)
                AppLogger.error(TAG, error.message)
                finishLoginActivity(LoginResultType.FAILURE, null, error)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 画面が復旧された場合は起動中のFIDO APIの画面を終了する
        if (savedInstanceState != null) {
            // Returns before the ViewModel and observers are created, so a later result for code
            // 100 takes the LIFECYCLE_ERROR branch.
            finishActivity(100)
            return
        }

        viewModel = ViewModelProvider(this)[FidoRegisterViewModel::class.java]

        // Both observers are attached before getRegisterPendingIntent starts the request.
        // EventObserver is given each emitted status.
        viewModel!!.getPendingIntentStatus.observe(this, EventObserver { it ->
            when (it) {
                is YCResult.Loading -> {
                    showLoadingMessage()
                }
                is YCResult.Success -> {
                    AppLogger.debug(TAG, "startIntentSenderForResult")
                    getDialog()?.dismissAllowingStateLoss()
                    // The launched FIDO screen reports back to onActivityResult under code 100.
                    startIntentSenderForResult(it.value.intentSender, 100, null, 0, 0, 0)
                }
                is YCResult.Failure -> {
                    AppLogger.error(TAG, it.error.message)
                    getDialog()?.dismissAllowingStateLoss()
                    finishLoginActivity(LoginResultType.FAILURE, null, it.error)
                }
            }
        })
        // Success carries the value that starts authorization with prompt "none" and login type
        // FIDO. The loading dialog is not dismissed on this path.
        viewModel!!.registerStatus.observe(this, EventObserver { it ->
            when (it) {
                is YCResult.Loading -> {
                    showLoadingMessage()
                }
                is YCResult.Success -> {
                    AppLogger.debug(TAG, "authorization")
                    LoginFlow(this, this, "none", SSOLoginTypeDetail.FIDO)
                        .startAuthorization(it.value)
                }
                is YCResult.Failure -> {
                    AppLogger.error(TAG, it.error.message)
                    getDialog()?.dismissAllowingStateLoss()
                    finishLoginActivity(LoginResultType.FAILURE, null, it.error)
                }
            }
        })

        // Starts the flow with the stored token, cookies, client ID and serviceUrl. The client ID
        // has the same !! precondition as in onActivityResult.
        viewModel!!.getRegisterPendingIntent(
            applicationContext,
            yjLoginManager.getStoredToken(this),
            CookieUtil.getCookies(this),
            yjLoginManager.clientId!!,
            serviceUrl
        )
    }

    companion object {
        private val TAG: String = FidoRegisterActivity::class.java.simpleName

        /**
         * The extras are stored under "service_url" and "is_handle_activity_result", and
         * serviceUrl may be null.
         */
        fun createIntent(
            context: Context,
            serviceUrl: String?,
            isHandleActivityResult: Boolean
        ): Intent {
            val intent = Intent(context, FidoRegisterActivity::class.java)
            intent.putExtra("service_url", serviceUrl)
            intent.putExtra("is_handle_activity_result", isHandleActivityResult)
            return intent
        }
    }
}
