/*
 * Activity that runs a refresh-token LoginFlow, built in onPostCreate from the extras written by
 * newIntent. The three login callbacks share one rule. When the caller asked for an activity
 * result, each callback puts a LoginResult into the incoming intent, returns it with RESULT_OK and
 * finishes. Otherwise each callback hands off to finishLogin. The back key walks the login
 * WebView's history before falling back to default handling.
 */
package jp.co.weltalin.yconnect.sso

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

class IssueRefreshTokenActivity : LoginBaseActivity() {

  private lateinit var loginClient: LoginFlow
  /**
   * Read from the intent in onPostCreate; false when the extra is absent.
   */
  private var isHandleActivityResult: Boolean = false

  override fun getLoginType(): SSOLoginTypeDetail = SSOLoginTypeDetail.REFRESH_TOKEN_LOGIN

  /**
   * Failures also return RESULT_OK, so callers must inspect the LoginResult extra to tell success
   * from failure.
   */
  override fun onLoginError(exception: YJLoginException) {
    if (isHandleActivityResult) {
      intent.putExtra(EXTRA_LOGIN_RESULT, LoginResult.Failure(exception))
      setResult(RESULT_OK, intent)
      finish()
      return
    }
    // Failure passes false as the second finishLogin argument, while both success paths pass true.
    finishLogin(true, false)
  }

  override fun onLoginUrlReceived(targetUrl: String) {
    if (isHandleActivityResult) {
      intent.putExtra(EXTRA_LOGIN_RESULT, LoginResult.Success(targetUrl))
      setResult(RESULT_OK, intent)
      finish()
      return
    }
    finishLogin(true, true, targetUrl)
  }

  override fun onLoginFinished() {
    if (isHandleActivityResult) {
      intent.putExtra(EXTRA_LOGIN_RESULT, LoginResult.Success())
      setResult(RESULT_OK, intent)
      finish()
      return
    }
    finishLogin(true, true)
  }

  override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
    val webView = loginClient.webView
    // Back is consumed only when a WebView exists and has history; otherwise the default handling
    // runs.
    return if (webView != null && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
      webView.goBack()
      true
    } else super.onKeyUp(keyCode, event)
  }

  override fun onPostCreate(savedInstanceState: Bundle?) {
    super.onPostCreate(savedInstanceState)
    val serviceUrl = intent.getStringExtra(EXTRA_SERVICE_URL)
    isHandleActivityResult =
      intent.getBooleanExtra(EXTRA_IS_HANDLE_ACTIVITY_RESULT, false)
    // A missing prompt extra becomes an empty string, and a missing service URL stays null.
    loginClient = LoginFlow(this, this, intent.getStringExtra(EXTRA_PROMPT) ?: "", getLoginType())
    loginClient.setServiceUrl(serviceUrl)
    loginClient.startLogin()
  }

  companion object {
    private const val EXTRA_LOGIN_RESULT = "login_result"
    private const val EXTRA_SERVICE_URL = "service_url"
    private const val EXTRA_PROMPT = "prompt"
    private const val EXTRA_IS_HANDLE_ACTIVITY_RESULT = "is_handle_activity_result"

    /**
     * 指定したサービスのURLを開くリフレッシュトークン発行用のActivityを起動するIntentを作ります
     *
     * @param context                 Intentを生成するためのContext
     * @param serviceUrl              開くサービスのURL
     * @param isHandleActivityResult  ActivityResultを返すかどうか
     * @param prompt                  promptパラメータ
     * @return リフレッシュトークン発行用Activityを起動するIntent
     */
    @JvmStatic
    fun newIntent(
        context: Context,
        serviceUrl: String?,
        isHandleActivityResult: Boolean,
        prompt: String
    ): Intent {
      // A null serviceUrl is stored as a null extra and read back as null in onPostCreate.
      return Intent(context, IssueRefreshTokenActivity::class.java).apply {
        putExtra(EXTRA_SERVICE_URL, serviceUrl)
        putExtra(EXTRA_IS_HANDLE_ACTIVITY_RESULT, isHandleActivityResult)
        putExtra(EXTRA_PROMPT, prompt)
      }
    }
  }
}
