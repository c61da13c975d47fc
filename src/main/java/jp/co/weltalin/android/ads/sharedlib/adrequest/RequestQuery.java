/*
 * Assembles the URL-encoded query string for an ad request with Uri.Builder. Parameters are
 * appended in a fixed order, and only the encoded query is returned, not a full URL.
 */
package jp.co.weltalin.android.ads.sharedlib.adrequest;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

/**
 * Builds the query of an ad request: the ad unit, the bucket, the request flags when set, and
 * the extra parameters. The plain lookup also names the app; the eLookup is signed in instead.
 */
public final class RequestQuery {

    public static String buildUrl(final String adUnitId, final boolean useElookup, final String bucketId,
                                  final int requestFlags, final Map<String, String> extraParams) {
        final Uri.Builder query = new Uri.Builder();
        if (!useElookup) {
            query.appendQueryParameter("appid", "YOUR_APP_ID");
        }
        query.appendQueryParameter("adunitid", adUnitId);
        // TextUtils.isEmpty treats null and "" alike, so both skip the bucket parameter.
        if (!TextUtils.isEmpty(bucketId)) {
            query.appendQueryParameter("bucket", bucketId);
        }
        // A negative value means no flags, so -1 omits the parameter while 0 still sends flags=0.
        if (requestFlags >= 0) {
            query.appendQueryParameter("flags", Integer.toString(requestFlags));
        }
        // Extra parameters go after the fixed ones and before output. appendQueryParameter
        // appends, so a key that repeats an earlier one, such as adunitid, appears twice.
        if (extraParams != null) {
            for (Map.Entry<String, String> param : extraParams.entrySet()) {
                query.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        query.appendQueryParameter("output", "json");
        // getEncodedQuery gives the percent-encoded part after the '?', without the '?' itself.
        return query.build().getEncodedQuery();
    }
}
