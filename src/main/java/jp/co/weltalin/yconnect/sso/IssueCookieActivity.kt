/*
 * Runs a cookie-issuing request through IssueCookieViewModel and shows a progress dialog while it
 * runs. The result is observed through EventObserver. Loading shows the dialog. Success dismisses
 * it, reports that login started and finishes. Failure dismisses it, logs the message and, for
 * IssueCookieException only, reports the carried error before finishing.
 */
package jp.co.weltalin.yconnect.sso

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.yconnect.EventObserver
import jp.co.weltalin.yconnect.YCResult
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.signature.AppLogger

internal class IssueCookieActivity : FragmentActivity() {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, IssueCookieActivity::class.java)
        }
    }

    private lateinit var viewModel: IssueCookieViewModel
    /**
     * This stays null until a Loading result arrives, so the dismiss calls below do nothing if
     * none was seen.
     */
    private var dialog: ProgressDialogFragment? = null
    private val yjLoginManager: YJLoginManager = YJLoginManager.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[IssueCookieViewModel::class.java]
        viewModel.result.observe(this, EventObserver {
            when (it) {
                is YCResult.Loading -> {
                    dialog = ProgressDialogFragment.newInstance().apply {
                        arguments = Bundle().apply { putString("Message", "通信中...") }
                    }
                    dialog?.show(supportFragmentManager, "jp.co.weltalin.yconnect.sso.IssueCookieActivity.dialog")
                }
                is YCResult.Success -> {
                    // dismissAllowingStateLoss does not throw if the result arrives after the
                    // activity's state has been saved.
                    dialog?.dismissAllowingStateLoss()
                    yjLoginManager.loginEventNotifier.notifyLoginStarted()
                    finish()
                }
                is YCResult.Failure -> {
                    dialog?.dismissAllowingStateLoss()
                    AppLogger.error("IssueCookieActivity", it.error.message)
                    if (it.error is IssueCookieException) {
                        // it.error.error is the IssueCookieError held by the exception. Other
                        // failure types are only logged.
                        yjLoginManager.loginEventNotifier.notifyCookieIssueFailure(it.error.error)
                    }
                    finish()
                }
            }
        })
        // The ViewModel survives configuration changes. The request therefore starts only on first
        // creation and is not sent again after the activity is recreated.
        if (savedInstanceState == null) {
            viewModel.issue()
        }
    }
}
