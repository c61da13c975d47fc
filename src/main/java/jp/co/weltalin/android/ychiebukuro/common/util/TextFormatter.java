/*
 * format scans the text with ENTITY, hands the inner part of each reference to decode, and splices
 * the result back in with Matcher, leaving untouched any reference that decode rejects. formatText
 * makes the same call.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The API sends its texts HTML-escaped ("A&gt;B", "&amp;", "&#39;"). This turns them back into
 * the plain text the screens show. Newlines are kept as they are.
 */
public class TextFormatter {

    /**
     * Group 1 is the part between the & and the ;, such as amp, #39 or #x41.
     */
    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");

    /**
     * Decodes the character references of text: the named ones (amp, lt, gt, quot, apos, nbsp) and
     * the numeric ones, decimal and hexadecimal. An unknown name stays as it is. A null text stays
     * null, so an absent field can still be told apart from an empty one.
     */
    public static String format(String text) {
        // A text with no & cannot hold a reference, so it returns unchanged without a matcher.
        if (text == null || text.indexOf('&') < 0) {
            return text;
        }
        Matcher matcher = ENTITY.matcher(text);
        StringBuffer result = new StringBuffer(text.length());
        while (matcher.find()) {
            String decoded = decode(matcher.group(1));
            // quoteReplacement keeps a decoded $ or backslash literal; for example, "&#36;" gives
            // "$", which appendReplacement would otherwise read as a group reference. Matches do
            // not overlap, so "&amp;lt;" becomes "&lt;", decoded only once.
            matcher.appendReplacement(result, Matcher.quoteReplacement(decoded != null ? decoded : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * The same decoding as format, for texts that are only shown (titles in lists).
     */
    public static String formatText(String text) {
        return format(text);
    }

    private static String decode(String name) {
        if (name.charAt(0) == '#') {
            try {
                // Example: "#x41" parses 41 in base 16 to 65, giving "A", and "#39" gives "'".
                int codePoint = (name.charAt(1) == 'x' || name.charAt(1) == 'X')
                        ? Integer.parseInt(name.substring(2), 16)
                        : Integer.parseInt(name.substring(1));
                // Code points above 0x10FFFF, and numbers too large for an int, give null, so the
                // reference is kept as written.
                return Character.isValidCodePoint(codePoint) ? new String(Character.toChars(codePoint)) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        switch (name) {
            case "amp":
                return "&";
            case "lt":
                return "<";
            case "gt":
                return ">";
            case "quot":
                return "\"";
            case "apos":
                return "'";
            case "nbsp":
                return "\u00a0";
            default:
                return null;
        }
    }
}
