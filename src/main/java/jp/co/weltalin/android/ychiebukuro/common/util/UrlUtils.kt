/*
 * Parses detail-page IDs from URLs, checks URLs against the shared UrlPatterns, and opens links.
 * openUrlWithOptions prefers a Chrome Custom Tab styled with the app's colour and animations, and
 * pins it to a Chrome package when one is found. If no activity can launch the tab, it shows a
 * chooser of the other installed apps that handle the URL, leaving out this app. If no such app
 * exists, it shows a toast instead.
 */
package jp.co.weltalin.android.ychiebukuro.common.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import jp.co.weltalin.android.ychiebukuro.R
import jp.co.weltalin.android.ychiebukuro.common.constants.UrlPatterns
import jp.co.weltalin.yconnect.sso.chrome.ChromeCustomTabsHelper

/**
 * URL に関するユーティリティ関数群
 */
object UrlUtils {
    /**
     * URLから詳細ページのIDを取得
     */
    @JvmStatic
    fun parseIdFromUrl(url: String?): Long {
        if (url == null) {
            return 0L
        }

        val detailMatcher = UrlPatterns.detailPattern.matcher(url)
        val idFromDetailUrl = if (detailMatcher.find()) detailMatcher.group(1) else null
        val mobileMatcher = UrlPatterns.mobileDetailPattern.matcher(url)
        val idFromMobileDetailUrl =
            if (mobileMatcher.find()) mobileMatcher.group(1) else null

        // A match on the mobile pattern takes precedence over a desktop detail match. With neither
        // match the result is 0, the same value returned for null input and for IDs that are
        // non-numeric or too large for Long.
        val id = idFromMobileDetailUrl ?: idFromDetailUrl ?: return 0L

        return try {
            id.toLong()
        } catch (e: NumberFormatException) {
            0L
        }
    }

    /**
     * アイテム URL かどうか
     */
    @JvmStatic
    fun hasItemUrl(url: String?) = url != null
            && (UrlPatterns.mobileDetailPattern.matcher(url).find()
            || UrlPatterns.detailPattern.matcher(url).find())

    /**
     * リンクパターンに一致する URL かどうか
     */
    @JvmStatic
    fun hasLinkPattern(url: String?) =
        url != null && UrlPatterns.topPattern.matcher(url).find()

    /**
     * URL を開く
     */
    @JvmStatic
    fun openUrl(context: Context, url: String) {
        openUrlWithOptions(context, url, null, false)
    }

    /**
     * URL を開く
     *
     * @param url ページURL
     * @param widget カスタムタブのツールバーに表示する内容
     * @param noBackStack 他アプリで開いた時に戻るスタックに含めないか
     */
    @JvmStatic
    fun openUrlWithOptions(context: Context, url: String, widget: RemoteViewsProvider?, noBackStack: Boolean) {
        val builder = CustomTabsIntent.Builder()
        builder.setShowTitle(true)
        builder.setToolbarColor(ContextCompat.getColor(context, R.color.yc_red))
        builder.setStartAnimations(context, R.anim.webview_slide_in_right,
            R.anim.webview_slide_out_left)
        builder.setExitAnimations(context, R.anim.webview_slide_out_left,
            R.anim.webview_slide_out_right)

        if (widget != null) {
            builder.setSecondaryToolbarViews(widget.remoteViews, widget.widgetIds, widget.pendingIntent)
        }
        val customTabsIntent = builder.build()
        // NO_HISTORY keeps the launched activity out of the back stack once the user leaves it.
        if (noBackStack) {
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        }

        val packageName = ChromeCustomTabsHelper.findChromePackage(context)
        // When no Chrome package is found, the intent is left unpinned and Android resolves any
        // app that can handle it.
        if (!TextUtils.isEmpty(packageName)) {
            customTabsIntent.intent.setPackage(packageName)
        }

        try {
            customTabsIntent.launchUrl(context, Uri.parse(url))
        } catch (activityNotFoundEx: ActivityNotFoundException) {
            // カスタムタブで開けない場合は、URL を扱える他アプリの選択画面を表示する
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            val resInfos = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)

            val multipleIntents = java.util.ArrayList<Intent>()

            for (info in resInfos) {
                val packageName = info.activityInfo.packageName
                // Skipping this app's own activities keeps the link from opening back inside the
                // app.
                if (context.packageName == packageName) {
                    continue
                }

                val packageIntent = Intent(intent)
                packageIntent.setPackage(packageName)
                multipleIntents.add(packageIntent)
            }

            if (multipleIntents.size == 0) {
                Toast.makeText(context, R.string.browser_not_found, Toast.LENGTH_SHORT).show()
                return
            }

            // The chooser wraps an empty Intent, so its entries come only from
            // EXTRA_INITIAL_INTENTS. Each entry is a copy of the view intent pinned to one
            // package.
            val selectIntent = Intent.createChooser(Intent(), "ブラウザで開く")
            selectIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, multipleIntents.toTypedArray())
            context.startActivity(selectIntent)
        }
    }
}
