/*
 * Converts an HTML string to styled text. On Android N and later it calls the flagged
 * Html.fromHtml with FROM_HTML_MODE_LEGACY, and on older versions it calls the single-argument
 * form.
 */
package jp.co.weltalin.android.ychiebukuro.list;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlUtils {

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

}
