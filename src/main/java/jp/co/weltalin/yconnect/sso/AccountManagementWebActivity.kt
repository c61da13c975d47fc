/*
 * Shows a fixed account page in a WebView, with cookies and JavaScript enabled when the activity
 * is created. Every navigation is checked first. A URL that YJLoginManager reports as a FIDO sign
 * request starts FidoSignActivity with the parsed done URL. Other http or https links open in an
 * outside viewer. The sign result comes back through onActivityResult, which either closes this
 * activity or loads the returned redirect URL in the same WebView.
 */
package jp.co.weltalin.yconnect.sso

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.data.util.CookieUtil
import jp.co.weltalin.yconnect.sdk.R
import jp.co.weltalin.yconnect.sso.fido.FidoSignActivity
import jp.co.weltalin.yconnect.sso.util.RedirectUrlParser

/**
 * 認証端末の管理ページをWebViewで開く
 */
internal class AccountManagementWebActivity : FragmentActivity(R.layout.appsso_account_management_web) {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, AccountManagementWebActivity::class.java)
        }
    }

    /**
     * The view is looked up again on each access, and the !! throws if the layout has none. It
     * only works after super.onCreate has set up the layout passed to the constructor.
     */
    private val appsso_webview: WebView
        get() = findViewById(R.id.appsso_webview)!!

    private fun openScheme(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            // NEW_TASK together with MULTIPLE_TASK starts the viewer in a new task of its own, not
            // on top of this activity's task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        }
        startActivity(intent)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initializeWebView() {
        CookieUtil.configureCookies(appsso_webview, true)
        appsso_webview.apply {
            scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            settings.apply {
                javaScriptEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
            }
            setInitialScale(100)
            loadUrl("https://account.edit.weltalin.co.jp/manage_auth_device")
            webViewClient = object : WebViewClient() {
                override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                    if (!SslErrorPolicy.isSslErrorIgnored(handler)) handler?.cancel()
                }

                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    if (YJLoginManager.isFidoSignUrl(url)) {
                        val intent = FidoSignActivity.createIntent(applicationContext, RedirectUrlParser(url).doneUrl, true, true)
                        // Request code 100 must match the check in onActivityResult. The activity
                        // starts it: inside apply the WebView is the receiver, and its own
                        // startActivityForResult would send the result to the view.
                        this@AccountManagementWebActivity.startActivityForResult(intent, 100)
                        return true
                    } else if (url.startsWith("http:") || url.startsWith("https:")) {
                        openScheme(url)
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            // A cancelled result, such as backing out of FidoSignActivity, closes the management
            // page instead of leaving it open.
            if (resultCode == Activity.RESULT_CANCELED) {
                finish()
                return
            }
            val result = data?.getSerializableExtra("login_result") as LoginResult
            if (result is LoginResult.Failure) {
                finish()
            } else if (result is LoginResult.Success) {
                // A success with no redirect URL leaves the current page as it is.
                if (result.redirectUrl != null) {
                    appsso_webview.loadUrl(result.redirectUrl)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeWebView()
    }

    override fun onResume() {
        super.onResume()
        // WebView.resumeTimers restarts JavaScript timers for every WebView in the process, not
        // only this one.
        appsso_webview.resumeTimers()
    }
}
