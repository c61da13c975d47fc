/*
 * Builds a user agent from a new WebView's default user agent string, a fixed " YJApp-ANDROID "
 * marker, the package name, a "/" and the package's versionName. The result has the form "<webview
 * agent> YJApp-ANDROID <package>/<versionName>".
 */
package jp.co.weltalin.yconnect.sso.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import jp.co.weltalin.yconnect.data.util.CookieUtil;

public class UserAgentProvider {

    /**
     * Builds the WebView user agent with the app's package name and version appended.
     */
    public static String getUserAgent(Context context) {
        WebView webView = new WebView(context);
        CookieUtil.configureCookies(webView, true);
        String userAgent = webView.getSettings().getUserAgentString();
        StringBuilder sb = new StringBuilder();
        // The spaces around the marker separate it from the WebView agent and from the package
        // name.
        sb.append(userAgent).append(" YJApp-ANDROID ");
        String packageName = context.getPackageName();
        sb.append(packageName).append("/");

        try {
            // If the package lookup fails, the string ends with "/" and no version.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            sb.append(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // no-op
        }

        return sb.toString();
    }
}
