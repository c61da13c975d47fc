/*
 * Maps header names to single string values, with helpers to set a Cookie header, convert to
 * OkHttp Headers and read max-age from Cache-Control. Keys follow HashMap equality, so lookups are
 * case-sensitive.
 */
package jp.co.weltalin.yconnect.core.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;

public class HttpHeaders extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    /**
     * Null or empty input is ignored; otherwise any existing Cookie value is replaced.
     */
    public void setCookie(final String keyValuePairs) {
        if (!TextUtils.isEmpty(keyValuePairs)) {
            put("Cookie", keyValuePairs);
        }
    }

    Headers toOkHttpHeaders() {
        final Headers.Builder builder = new Headers.Builder();
        for (final String key : keySet()) {
            builder.add(key, get(key));
        }
        return builder.build();
    }

    /**
     * For "public, max-age=3600" the first match yields 3600; a missing header or no max-age
     * yields null.
     */
    public Integer getMaxAge() {
        String cacheControl = get("Cache-Control");
        if (cacheControl == null) {
            return null;
        }
        final Pattern pattern = Pattern.compile("max-age=([0-9]+)");
        final Matcher matcher = pattern.matcher(cacheControl);
        if (matcher.find()) {
            return Integer.valueOf(matcher.group(1));
        }
        return null;
    }

}
