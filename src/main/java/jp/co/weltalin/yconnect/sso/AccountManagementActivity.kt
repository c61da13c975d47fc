/*
 * Shows whether the logged-in account has a FIDO credential set up, and lets the user register
 * one, open the device list or open a help page. On a fresh start it launches FidoSignActivity to
 * check the status. After recreation it redraws the status saved in the bundle instead. Child
 * activities report back through onActivityResult by request code (100–104), and error dialogs
 * report through the ErrorDialogListener callbacks by dialog code. settingStatus is the state
 * shared between these paths, and loginYid is kept so that leaving the screen can report whether
 * the login user changed.
 */
package jp.co.weltalin.yconnect.sso

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.core.ult.UltEvent
import jp.co.weltalin.yconnect.core.ult.YConnectUlt
import jp.co.weltalin.yconnect.sdk.R
import jp.co.weltalin.yconnect.sso.chrome.ChromeCustomTabsHelper
import jp.co.weltalin.yconnect.sso.fido.FidoErrorDialogs
import jp.co.weltalin.yconnect.sso.fido.FidoRegisterActivity
import jp.co.weltalin.yconnect.sso.fido.FidoRegisterException
import jp.co.weltalin.yconnect.sso.fido.FidoSignActivity
import jp.co.weltalin.yconnect.sso.fido.FidoSignException
import jp.co.weltalin.yconnect.sso.util.DeviceTypeChecker

/**
 * Implements ErrorDialogListener so that button presses on the ErrorDialogFragment dialogs shown
 * here come back to onDialogPositiveClick and onDialogCancelClick.
 */
class AccountManagementActivity : FragmentActivity(R.layout.appsso_account_management),
    ErrorDialogFragment.ErrorDialogListener {

  /**
   * Each value is set by exactly one updateStatus method and saved under "setting_status" so it
   * survives recreation.
   */
  enum class SettingStatus {
    REGISTERED,
    UNREGISTERED,
    FAILURE
  }

  companion object {

    private val TAG = AccountManagementActivity::class.java.simpleName

    /**
     * Reported as a shown link only when the page is not the registered page, and reported as
     * clicked when the setting button is pressed.
     */
    private val registerUlt = UltEvent("contents").apply { addParam("register", "0") }

    private val deviceListUlt = UltEvent("contents").apply { addParam("device_list", "0") }

    private val helpUlt = UltEvent("contents").apply { addParam("help", "0") }
  }

  private val loginManager = YJLoginManager.getInstance()

  /**
   * Captured once in onPostCreate and compared with the current login yid in setChangeLoginStatus.
   */
  private var loginYid: String? = null

  /**
   * Stays null until the first status update; a null value is also what gets saved if the activity
   * is recreated before then.
   */
  private var settingStatus: SettingStatus? = null

  override fun onPostCreate(savedInstanceState: Bundle?) {
    super.onPostCreate(savedInstanceState)

    loginYid = loginManager.getLoginYid(applicationContext)

    // A restored bundle with a null status redraws nothing and does not call sign again, so the
    // status text keeps its layout default.
    if (savedInstanceState != null) {
      val serializable = savedInstanceState.getSerializable("setting_status") as? SettingStatus
      if (serializable != null) {
        settingStatus = serializable
        when (serializable) {
          SettingStatus.REGISTERED -> {
            updateStatusRegistered()
          }
          SettingStatus.UNREGISTERED -> {
            updateStatusUnregistered()
          }
          SettingStatus.FAILURE -> {
            updateStatusFailure()
          }
        }
      }
    } else {
      sign()
    }
  }

  override fun onResume() {
    super.onResume()

    // Listeners are set again on every resume; setting a listener replaces the old one, so clicks
    // are not handled twice.
    findViewById<TextView>(R.id.appsso_textview_device_list)!!.setOnClickListener {
      notifyClickLink(deviceListUlt)

      if (!DeviceTypeChecker.isNetworkAvailable(applicationContext)) {
        showNetworkErrorDialog()
        return@setOnClickListener
      }

      val intent = AccountManagementWebActivity.createIntent(applicationContext)

      startActivityForResult(intent, 100)
    }

    findViewById<TextView>(R.id.appsso_textview_help)!!.setOnClickListener {
      notifyClickLink(helpUlt)

      openScheme("https://support.example/SccLogin/s/article/H000008597")
    }

    findViewById<Button>(R.id.appsso_button_setting)!!.setOnClickListener {
      // The button is disabled before the network check, so the posted task re-enables it even
      // when the network error dialog returns early.
      val button = findViewById<Button>(R.id.appsso_button_setting)!!.apply {
        isEnabled = false
      }

      // Blocks repeated taps for 1000 ms, so two quick taps cannot start two registration
      // activities.
      Handler().postDelayed({ button.isEnabled = true }, 1000L)

      notifyClickLink(registerUlt)

      if (!DeviceTypeChecker.isNetworkAvailable(applicationContext)) {
        showNetworkErrorDialog()
        return@setOnClickListener
      }

      verify()
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)

    outState.apply {
      putSerializable("setting_status", settingStatus)
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    when (requestCode) {
      // 100 is the device list web screen and 104 is the custom tab; only RESULT_CANCELED asks,
      // through dialog 203, whether to refresh the status.
      100, 104 -> {
        if (resultCode == Activity.RESULT_CANCELED) {
          confirmUpdateStatus()
        }
      }
      101 -> {
        // A missing extra, or one of another type, is handled like an unknown failure with dialog
        // 200.
        val loginResult = data?.getSerializableExtra("login_result") as? LoginResult

        if (loginResult == null) {
          FidoErrorDialogs.showRetryLater(supportFragmentManager, TAG, 200)
          return
        }

        when (loginResult) {
          is LoginResult.Success -> {
            updateStatusRegistered()
          }
          is LoginResult.Failure -> {
            val e = loginResult.exception
            if (e !is FidoRegisterException) {
              FidoErrorDialogs.showRetryLater(supportFragmentManager, TAG, 200)
              return
            }

            when {
              // Branches are tried in order and the first match wins. For example,
              // needsDeviceManagement without custom tabs falls through to the revoked check, then
              // to the generic dialog 200.
              e.isLoginRequired() -> {
                // Login is needed first; a RESULT_OK from request 103 calls verify again, which
                // returns here under 101.
                register()
              }
              e.isAlreadyRegistered() -> {
                updateStatusRegistered()
              }
              e.isCanceled() -> {
                // Nothing to do
              }
              e.isAuthenticatorError() -> {
                FidoErrorDialogs.showRegisterRetryLater(supportFragmentManager, TAG, 200)
              }
              e.isFidoUnavailable() -> {
                // Dialog 205 has no branch in onDialogPositiveClick, so its button only closes the
                // dialog.
                FidoErrorDialogs.showBiometricSetupNeeded(supportFragmentManager, TAG, 205)
              }
              e.needsDeviceManagement() && ChromeCustomTabsHelper.isCustomTabsAvailable(applicationContext) -> {
                FidoErrorDialogs.showRegisterLimitReached(supportFragmentManager, TAG, 204)
              }
              e.isAccountRevoked() -> {
                FidoErrorDialogs.showRetryAfterTerminalList(supportFragmentManager, TAG, 206)
              }
              e.isPrivacyPolicyNotAgreed() -> {
                FidoErrorDialogs.showRetryLater(supportFragmentManager, TAG, 207)
              }
              else -> {
                FidoErrorDialogs.showRetryLater(supportFragmentManager, TAG, 200)
              }
            }
          }
        }
      }
      // The result of the status check started by sign(); unlike 101, a missing result only shows
      // the failure state, without a dialog.
      102 -> {
        val loginResult = data?.getSerializableExtra("login_result") as? LoginResult

        if (loginResult == null) {
          updateStatusFailure()
          return
        }

        when (loginResult) {
          is LoginResult.Success -> {
            updateStatusRegistered()
          }
          is LoginResult.Failure -> {
            val e = loginResult.exception
            if (e !is FidoSignException) {
              updateStatusFailure()
              return
            }

            when {
              e.isFidoUnavailable() -> {
                // Dialog 202 closes this screen from either button: the positive button first sets
                // the login-change result, while the cancel button does not.
                FidoErrorDialogs.showBiometricSetupNeeded(supportFragmentManager, TAG, 202)
              }
              e.isNotRegistered() -> {
                updateStatusUnregistered()
              }
              else -> updateStatusFailure()
            }
          }
        }
      }
      103 -> {
        if (resultCode == Activity.RESULT_OK) {
          verify()
        }
      }
    }
  }

  override fun onDialogPositiveClick(errorDialogFragment: ErrorDialogFragment) {
    super.onDialogPositiveClick(errorDialogFragment)

    // Only 202, 203 and 204 act here; every other code, such as 200, 201 or 205–207, just lets the
    // dialog close.
    when (errorDialogFragment.config.code) {
      202 -> {
        // The result must be set before finish() so the caller receives the login-change extra.
        setChangeLoginStatus()
        finish()
      }
      203 -> {
        sign()
      }
      204 -> {
        showDeviceListWithCCT()
      }
      else -> {
      }
    }
  }

  override fun onDialogCancelClick(errorDialogFragment: ErrorDialogFragment) {
    super.onDialogCancelClick(errorDialogFragment)

    if (errorDialogFragment.config?.code == 202) {
      finish()
    }
  }

  override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
    // The result is set before super handles the key, so it is in place when the default back
    // handling finishes the activity.
    when (keyCode) {
      KeyEvent.KEYCODE_BACK -> {
        setChangeLoginStatus()
      }
    }
    return super.onKeyUp(keyCode, event)
  }

  private fun register() {
    // The login prompt is passed so that registration can be retried after re-authentication
    // through request 103.
    val intent = IssueRefreshTokenActivity.newIntent(
        context = applicationContext,
        serviceUrl = null,
        isHandleActivityResult = true,
        prompt = "login")

    startActivityForResult(intent, 103)
  }

  private fun verify() {
    val intent = FidoRegisterActivity.createIntent(
        context = applicationContext,
        serviceUrl = null,
        isHandleActivityResult = true)

    startActivityForResult(intent, 101)
  }

  private fun sign() {
    // The two trailing booleans are passed by position; the result comes back under request 102.
    val intent = FidoSignActivity.createIntent(applicationContext, null, true, false)
    startActivityForResult(intent, 102)
  }

  /**
   * The setting button becomes visible so the user can retry registration.
   */
  private fun updateStatusFailure() {
    findViewById<Button>(R.id.appsso_button_setting)!!.apply {
      visibility = View.VISIBLE
    }

    findViewById<TextView>(R.id.appsso_textview_setting_status)!!.apply {
      text = "認証失敗"
    }

    notifyShowAccountView("account_management_failed")

    settingStatus = SettingStatus.FAILURE
  }

  private fun updateStatusUnregistered() {
    findViewById<Button>(R.id.appsso_button_setting)!!.apply {
      visibility = View.VISIBLE
    }

    findViewById<TextView>(R.id.appsso_textview_setting_status)!!.apply {
      text = "未設定"
    }

    notifyShowAccountView("account_management_unregistered")

    settingStatus = SettingStatus.UNREGISTERED
  }

  /**
   * The setting button is hidden, and notifyShowAccountView leaves the register link out of the
   * reported links for this page.
   */
  private fun updateStatusRegistered() {
    findViewById<Button>(R.id.appsso_button_setting)!!.apply {
      visibility = View.GONE
    }

    findViewById<TextView>(R.id.appsso_textview_setting_status)!!.apply {
      text = "設定済み"
    }

    notifyShowAccountView("account_management_registered")

    settingStatus = SettingStatus.REGISTERED
  }

  private fun openScheme(url: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    // Opens the URL in a separate task from this activity.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
    startActivity(intent)
  }

  private fun confirmUpdateStatus() {
    val fm = supportFragmentManager
    val config = ErrorDialogFragment.ErrorDialogConfig(
        203,
        "「はい」を押すと、最新の設定状態が表示されます。",
        "設定を更新しますか？",
        "はい",
        "いいえ"
    )
    ErrorDialogFragment.show(fm, TAG, config)
  }

  private fun showNetworkErrorDialog() {
    val fm = supportFragmentManager
    val config = ErrorDialogFragment.ErrorDialogConfig(
        201,
        "ネットワークに接続したうえで再試行してください。",
        "ネットワークエラー"
    )
    ErrorDialogFragment.show(fm, TAG, config)
  }

  private fun showDeviceListWithCCT() {
    val intent = ChromeCustomTabsActivity.createIntent(
        application,
        "https://account.edit.example/manage_auth_device"
    )

    startActivityForResult(intent, 104)
  }

  private fun setChangeLoginStatus() {
    setResult(Activity.RESULT_OK, Intent().apply {
      // True when the yid now differs from the one captured at startup; for example, null at
      // startup and any yid now gives true, and the same yid gives false.
      putExtra("jp.co.weltalin.yconnect.EXTRA_IS_CHANGED_LOGIN_STATUS", loginYid != loginManager.getLoginYid(applicationContext))
    })
  }

  /**
   * Reports a page view with the page name and the links that are visible on it: device list and
   * help always, and register only when the account is not registered.
   */
  private fun notifyShowAccountView(page: String) {
    val notifier = loginManager.loginEventNotifier

    val pageParams = YConnectUlt.buildEventParams(
        "configuration",
        YJLoginManager.getUltStatus(this),
        page,
        "new"
    )

    val ultList: MutableList<UltEvent> = mutableListOf<UltEvent>().apply {
      add(deviceListUlt)
      add(helpUlt)
      if (page != "account_management_registered") {
        add(registerUlt)
      }
    }

    notifier.sendUltLinkData(pageParams, ultList)
  }

  private fun notifyClickLink(linkData: UltEvent) {
    val notifier = loginManager.loginEventNotifier
    // Sends the click only when the page name and the first param's slk and pos are all non-null;
    // otherwise nothing is reported.
    linkData.pageName?.let { pageName ->
      linkData.params.first().slk?.let { slk ->
        linkData.params.first().pos?.let { pos ->
          notifier.sendUltSectionClick(pageName, slk, pos)
        }
      }
    }
  }
}
