/*
 * Runs in two stages through FidoSignViewModel. First, getSignPendingIntent fetches what is needed
 * to launch the FIDO API, whose screen is started for REQUEST_SIGN. Then onActivityResult hands
 * that screen's result to sign. Each stage reports Loading, Success or Failure through LiveData
 * events observed in onCreate, and any failure closes the dialog and finishes with FAILURE. On
 * sign success the EXTRA_AUTHORIZE flag, true by default, decides the next step.
 */
package jp.co.weltalin.yconnect.sso.fido

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.yconnect.EventObserver
import jp.co.weltalin.yconnect.YCResult
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.data.util.CookieUtil
import jp.co.weltalin.yconnect.signature.AppLogger
import jp.co.weltalin.yconnect.sso.LoginFlow
import jp.co.weltalin.yconnect.sso.LoginResultType
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail

/**
 * Signs in with the device's FIDO credential: asks the FIDO API to sign the passport API's
 * challenge, sends the assertion, and either logs in with the page it answers (authorize) or
 * hands that page back as the result.
 */
class FidoSignActivity(
    override val dialogTag: String = "jp.co.weltalin.yconnect.sso.fido.FidoSignActivity.dialog"
) : FidoBaseActivity() {

    private val yjLoginManager: YJLoginManager = YJLoginManager.getInstance()
    /**
     * Null until onCreate runs on a fresh start; after recreation it stays null.
     */
    private var viewModel: FidoSignViewModel? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SIGN) {
            val viewModel = viewModel
            if (viewModel != null) {
                // sign receives the raw resultCode and data together with the client ID and the
                // current cookies.
                viewModel.sign(yjLoginManager.clientId, CookieUtil.getCookies(applicationContext), resultCode, data)
            } else {
                // Reached when the activity was recreated, because onCreate then skips creating
                // the view model.
                finishLoginActivity(LoginResultType.FAILURE, null, FidoSignException(FidoSignError.SYSTEM_ERROR))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // On recreation the flow is not resumed: the sign request is finished, and no
            // observers or view model are set up.
            finishActivity(REQUEST_SIGN)
            return
        }
        val authorize = intent.getBooleanExtra(EXTRA_AUTHORIZE, true)
        viewModel = ViewModelProvider(this)[FidoSignViewModel::class.java]
        viewModel!!.getPendingIntentStatus.observe(this, EventObserver {
            when (it) {
                is YCResult.Loading -> showLoadingMessage()
                is YCResult.Success -> {
                    getDialog()?.dismissAllowingStateLoss()
                    // The dialog is dismissed first; the FIDO API's result comes back through
                    // onActivityResult with REQUEST_SIGN.
                    startIntentSenderForResult(it.value.intentSender, REQUEST_SIGN, null, 0, 0, 0)
                }
                is YCResult.Failure -> {
                    AppLogger.error(TAG, it.error.message)
                    getDialog()?.dismissAllowingStateLoss()
                    finishLoginActivity(LoginResultType.FAILURE, null, it.error)
                }
            }
        })
        viewModel!!.signStatus.observe(this, EventObserver {
            when (it) {
                is YCResult.Loading -> showLoadingMessage()
                is YCResult.Success -> {
                    if (authorize) {
                        // With authorize set, the answer goes to a LoginFlow started with "none"
                        // and the FIDO login type, and the loading dialog stays up.
                        LoginFlow(this, this, "none", SSOLoginTypeDetail.FIDO).startAuthorization(it.value)
                    } else {
                        getDialog()?.dismissAllowingStateLoss()
                        // Otherwise the answer's toString becomes the second argument of a SUCCESS
                        // result.
                        finishLoginActivity(LoginResultType.SUCCESS, it.value.toString(), null)
                    }
                }
                is YCResult.Failure -> {
                    AppLogger.error(TAG, it.error.message)
                    getDialog()?.dismissAllowingStateLoss()
                    finishLoginActivity(LoginResultType.FAILURE, null, it.error)
                }
            }
        })
        // Starts the first stage, which needs the stored token, the cookies, the client ID and the
        // service URL.
        viewModel!!.getSignPendingIntent(
            applicationContext,
            yjLoginManager.getStoredToken(this),
            CookieUtil.getCookies(this),
            yjLoginManager.clientId,
            serviceUrl
        )
    }

    companion object {
        private val TAG: String = FidoSignActivity::class.java.simpleName
        /**
         * Any request code works, as long as startIntentSenderForResult and onActivityResult use
         * the same one.
         */
        private const val REQUEST_SIGN = 100
        private const val EXTRA_AUTHORIZE = "authorize"

        /**
         * @param authorize true: log in with the page the passport API answers; false: hand it back
         */
        fun createIntent(
            context: Context,
            serviceUrl: String?,
            isHandleActivityResult: Boolean,
            authorize: Boolean
        ): Intent {
            // The extra keys are literal strings here; any reader of service_url and
            // is_handle_activity_result must use the same keys.
            return Intent(context, FidoSignActivity::class.java)
                .putExtra("service_url", serviceUrl)
                .putExtra("is_handle_activity_result", isHandleActivityResult)
                .putExtra(EXTRA_AUTHORIZE, authorize)
        }
    }
}
