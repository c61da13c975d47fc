/*
 * Holds one dialog button's title, type and optional URL, built from JSON by fromJson. A button of
 * type "link" must carry a URL that isValidUrl accepts. Otherwise JSONException is thrown
 * undeclared through sneakyThrow.
 */
package jp.co.weltalin.android.forceupdate.config.condition;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ダイアログのボタン構造。
 */
public class DialogButton {
    public final String title;
    public final String url;
    public final String type;

    public DialogButton(String title, String url, String type) {
        this.title = title;
        this.url = url;
        this.type = type;
    }

    public static DialogButton fromJson(JSONObject json, boolean shouldBeFailFast) {
        try {
            // A missing title or type gives a null button rather than an error, even in fail-fast
            // mode.
            if (json == null ||
                    json.isNull("title") || json.isNull("type")) {
                return null;
            }

            String title = json.getString("title");
            String type = json.getString("type");
            String url = json.isNull("url") ? null : json.getString("url");

            // Only the exact type "link" requires a URL; other types keep whatever url value they
            // have, possibly null.
            if (type.equals("link") && !isValidUrl(url, shouldBeFailFast)) {
                throw new JSONException("You must set valid url link if you use type \"link\".");
            }

            return new DialogButton(title, url, type);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    static boolean isValidUrl(String souldBeUrl, boolean shouldBeFailFast) {
        if (souldBeUrl == null || souldBeUrl.isEmpty()) {
            return false;
        }

        // In lenient mode any non-empty string counts as a URL.
        if (!shouldBeFailFast) {
            return true;
        }

        String regex = "^(https?|market|grpcs|ftp|file|gopher|telnet|whois|news)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(souldBeUrl);
        return matcher.matches();
    }

    /**
     * 検査例外を宣言せずにそのまま投げる
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
