/*
 * Precompiled patterns for spotting links in text and telling question-detail, top and tag links
 * apart, with capture groups that pull out the question id or the tag.
 */
package jp.co.weltalin.android.ychiebukuro.common.constants;

import java.util.regex.Pattern;

public class UrlPatterns {

    /**
     * URL文字列のパターンマッチのための正規表現.
     */
    public static final Pattern urlPattern = Pattern.compile("https?://[\\w/:%#\\$&\\?\\(\\)~\\.=\\+\\-]+");
    /**
     * Group 1 holds the digits after q. A mobile detail link ending in /detail/q123 gives 123.
     */
    public static final Pattern mobileDetailPattern = Pattern.compile("https?://m\\.qa\\.service\\.example/detail/q(\\d+)");
    public static final Pattern detailPattern = Pattern.compile("https?://detail\\.qa\\.service\\.example/qa/question_detail/q(\\d+)");
    /**
     * The pattern has no end anchor. With find() or lookingAt() it also hits deeper paths on the
     * same host; only matches() limits it to the bare top page.
     */
    public static final Pattern topPattern = Pattern.compile("https?://(m\\.)?qa\\.service\\.example/");
    public static final Pattern tagPattern = Pattern.compile("https?://m\\.qa\\.service\\.example/tag/([^#\\?]+)");
    /**
     * Group 1 holds any query parameters before tag=, and group 2 holds the tag value up to the
     * next ampersand. A query of a=1&tag=foo gives group 2 = foo.
     */
    public static final Pattern oldTagPattern = Pattern.compile("https?://qa\\.service\\.example/tag/tags\\.php\\?(.*&)*tag=([^&]+)");
}
