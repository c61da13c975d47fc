/*
 * Stand-in for the OM SDK partner build's script injector: only the member the ads SDK calls.
 * Puts the measurement script into the ad HTML as a script element, inside <head> when there is
 * one, else after <html>, else in front of the HTML.
 */
package com.iab.omid.library.yahoocorpjp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ScriptInjector {

    private static final Pattern OPENING_TAG = Pattern.compile("<(head|html)(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);

    private ScriptInjector() {
    }

    public static String injectScriptContentIntoHtml(String scriptContent, String html) {
        if (scriptContent == null || scriptContent.isEmpty()) {
            throw new IllegalArgumentException("Script content cannot be empty");
        }
        if (html == null || html.isEmpty()) {
            throw new IllegalArgumentException("HTML cannot be empty");
        }
        String script = "<script type=\"text/javascript\">" + scriptContent + "</script>";
        int at = 0;
        Matcher head = OPENING_TAG.matcher(html);
        while (head.find()) {
            at = head.end();
            if ("head".equalsIgnoreCase(head.group(1))) {
                break;
            }
        }
        return html.substring(0, at) + script + html.substring(at);
    }
}
