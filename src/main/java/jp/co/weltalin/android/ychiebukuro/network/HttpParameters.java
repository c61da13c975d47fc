package jp.co.weltalin.android.ychiebukuro.network;

import java.io.UnsupportedEncodingException;

public class HttpParameters extends KeyValuePair {

    /**
     * Renders the parameters as "key=value" pairs joined with "&", with URL-encoded values.
     * Falls back to unencoded values if UTF-8 encoding is unsupported.
     */
    public String toQueryString() {
        // Only values are encoded; keys go in as they are. Pair order follows HashMap iteration
        // and is unspecified.
        try {
            return joinEncodedPairs("=", "&", true);
        } catch (UnsupportedEncodingException unused) {
            return joinPairs("=", "&");
        }
    }
}
