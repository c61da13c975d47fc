/*
 * Activity that switches the account to the yid given in its intent. It observes
 * SwitchAccountViewModel, shows a progress dialog while loading, reports success or failure to the
 * login event notifier, and finishes either way.
 */
package jp.co.weltalin.yconnect.sso

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.yconnect.EventObserver
import jp.co.weltalin.yconnect.YCResult
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.signature.AppLogger

internal class SwitchAccountActivity : FragmentActivity() {

  private lateinit var viewModel: SwitchAccountViewModel
  private val yjLoginManager = YJLoginManager.getInstance()
  private var dialog: ProgressDialogFragment? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    viewModel = ViewModelProvider(this).get(SwitchAccountViewModel::class.java)
    // The observer is registered before switch is called, so the Loading event is not missed.
    viewModel.result.observe(this, EventObserver { result ->
      when (result) {
        is YCResult.Loading -> {
          dialog = ProgressDialogFragment.newInstance()
          dialog?.arguments = Bundle().apply {
            putString(
                "Message",
                "通信中..."
            )
          }
          dialog?.show(supportFragmentManager, "jp.co.weltalin.yconnect.sso.SwitchAccountActivity.dialog")
        }
        is YCResult.Success -> {
          // dismissAllowingStateLoss lets the dialog close even if the activity state is already
          // saved.
          dialog?.dismissAllowingStateLoss()
          yjLoginManager.loginEventNotifier.notifySwitchSuccess()
          finish()
        }
        is YCResult.Failure -> {
          dialog?.dismissAllowingStateLoss()
          AppLogger.error(TAG, result.error.message)
          val exception = result.error
          // Only SwitchAccountException reaches notifySwitchFailure; any other error is just
          // logged before finishing.
          if (exception is SwitchAccountException) {
            yjLoginManager.loginEventNotifier.notifySwitchFailure(exception.error)
          }
          finish()
        }
      }
    })
    // On recreation the switch is not started again, and the re-registered observer receives the
    // ViewModel's later events.
    if (savedInstanceState != null) return
    val yid = intent.getStringExtra(EXTRA_YID)
    viewModel.switch(yid)
  }

  companion object {
    private const val TAG = "SwitchAccountActivity"
    internal const val EXTRA_YID = "EXTRA_YID"
  }
}
