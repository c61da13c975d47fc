/*
 * Opens the URL given in its intent in a Chrome Custom Tab, then closes itself. onCreate parses
 * the URL and asks the helper to warm up. Whether warm-up reports ready or failed, open() launches
 * the tab if a Chrome package is found and records the launch. When the user comes back to this
 * activity, onResume sees that flag and finishes it.
 */
package jp.co.weltalin.yconnect.sso

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import jp.co.weltalin.yconnect.sso.chrome.ChromeCustomTabsHelper
import jp.co.weltalin.yconnect.sso.chrome.ChromeCustomTabsListener

internal class ChromeCustomTabsActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_URL = "EXTRA_URL"

        fun createIntent(context: Context, url: String): Intent {
            return Intent(context, ChromeCustomTabsActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
            }
        }
    }

    /**
     * This is set only after a launch. If no Chrome package is found it stays false, and the
     * activity does not finish on its own.
     */
    private var isCustomTabsOpened = false
    private lateinit var url: Uri

    private fun open() {
        ChromeCustomTabsHelper.findChromePackage(applicationContext)?.let { packageName ->
            val chromeCustomTabsHelper = ChromeCustomTabsHelper.getInstance()
            chromeCustomTabsHelper.launchCustomTabWithFlags(
                this@ChromeCustomTabsActivity,
                packageName,
                url,
                null
            )
            isCustomTabsOpened = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = Uri.parse(intent.getStringExtra(EXTRA_URL))
        val chromeCustomTabsHelper = ChromeCustomTabsHelper.getInstance()
        // Both callbacks lead to open(), so a failed warm-up still tries to launch the tab.
        chromeCustomTabsHelper.warmUp(applicationContext, url, object : ChromeCustomTabsListener {
            override fun onCustomTabsFailed() {
                open()
            }
            override fun onCustomTabsReady() {
                open()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        if (isCustomTabsOpened) {
            finish()
        }
    }
}
