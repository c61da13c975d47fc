/*
 * Builds URL-encoded query strings from maps and tests whether a string parses to a URI with a
 * scheme.
 */
package jp.co.weltalin.approach.util;

import android.net.Uri;

import java.net.URLEncoder;
import java.util.Map;

import jp.co.weltalin.approach.ApproachLogger;

public final class UrlUtil {

    public static final String buildQuery(Map<String, String> queryMap) {

        StringBuilder query = new StringBuilder();

        // Pairs follow the map's iteration order and are joined with '&', and URLEncoder turns
        // spaces into '+'. Example: {expire:"30"} gives "expire=30".
        for (Map.Entry<String, String> entry : queryMap.entrySet()) {
            String name = "";
            String value = "";
            try {
                name = URLEncoder.encode(entry.getKey(), "utf-8");
                value = URLEncoder.encode(entry.getValue(), "utf-8");
            } catch (Exception e) {
                ApproachLogger.errorWithException("URLUtil","param encode failed.", e);
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(name);
            query.append("=");
            query.append(value);
        }
        return query.toString();
    }


    public static boolean isUri(String deeppageUrl){
        boolean result = false;
        try{
            Uri uri = Uri.parse(deeppageUrl);
            result = uri.getScheme() != null;
        }catch(NullPointerException e){
            // ignore
        }
        return result;
    }

}
