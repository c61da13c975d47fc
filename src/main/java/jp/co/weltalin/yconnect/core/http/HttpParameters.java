/*
 * Collects request parameters in a HashMap and turns them into a URL-encoded UTF-8 query string.
 * The order of the pairs follows HashMap iteration, so it is not the order in which they were
 * inserted.
 */
package jp.co.weltalin.yconnect.core.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTPリクエストのパラメータ
 */
public class HttpParameters extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    /**
     * "key=value"をURLエンコードして"&"で繋げる
     */
    public String toQueryString() {
        final StringBuilder query = new StringBuilder();
        for (final Map.Entry<String, String> entry : entrySet()) {
            // A null value omits the whole pair instead of sending "key=" with nothing after it.
            if (entry.getValue() == null) {
                continue;
            }
            // The separator goes only between written pairs, so skipped nulls leave no stray "&".
            if (query.length() > 0) {
                query.append('&');
            }
            try {
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (final UnsupportedEncodingException e) {
                query.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return query.toString();
    }
}
