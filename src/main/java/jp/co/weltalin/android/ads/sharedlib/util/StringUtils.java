/*
 * Helpers for URL text: a regex check for percent escapes, and a UTF-8 URLDecoder call that falls
 * back to the input when decoding fails.
 */
package jp.co.weltalin.android.ads.sharedlib.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Pattern;

/**
 * URL text helpers for the click URLs an ad page hands over.
 */
public final class StringUtils {

    /**
     * Matches a percent sign followed by exactly two hex digits, such as %2F; a lone % or %G1 does
     * not match.
     */
    private static final Pattern ESCAPE = Pattern.compile("%[0-9A-Fa-f]{2}");

    /** Whether the text holds percent escapes, as a URL-encoded URL does. */
    public static boolean isUrlEncoded(final String text) {
        // find() looks for one match anywhere, so a single %20 is enough to return true.
        return text != null && ESCAPE.matcher(text).find();
    }

    /** The text URL-decoded as UTF-8, or unchanged when it can't be decoded. */
    public static String urlDecode(final String text) {
        try {
            // URLDecoder also turns '+' into a space, so plus signs in the text do not survive
            // decoding.
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            Logger.logWarning("Failed to decode URL");
            return text;
        }
    }
}
