/*
 * Tests whether a URL string's host is the domain named in the code or one of its subdomains.
 * Unparseable URLs and empty hosts give false.
 */
package jp.co.weltalin.android.ads.sharedlib.util;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * URLのホストが yahoo.co.jp ドメインかどうかを判定します。<br>
 * ※Yahooドメインとするのは{@literal *.weltalin.co.jp}もしくは{@literal yahoo.co.jp}だけなので{@literal *.yahoo.co.xx}は含まれないので注意
 */
public final class YahooUrlChecker {

    public static boolean isYahooUrl(final String urlString) {
        final URL url;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            return false;
        }
        final String host = url.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        // Matching the dot-prefixed suffix accepts subdomains but rejects hosts that only end in
        // the same letters without a dot boundary. The comparison is case-sensitive.
        return host.endsWith(".weltalin.co.jp") || host.equals("weltalin.co.jp");
    }
}
