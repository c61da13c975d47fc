package jp.co.weltalin.android.ychiebukuro.network;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base class for key/value bags (HTTP headers and form parameters) with helpers
 * to join the entries into a single string.
 */
public class KeyValuePair extends HashMap<String, String> {

    /**
     * Serializes each entry as "key{separator}value" and joins entries with the given outer separator.
     * No URL encoding is applied — callers that need percent-encoding must use {@link #joinEncodedPairs}.
     */
    protected String joinPairs(String keyValueSeparator, String pairSeparator) {
        // Pair order follows HashMap iteration, so it is unspecified. A null value renders as
        // "null".
        List<String> pairs = new ArrayList<String>();
        for (String key : keySet()) {
            pairs.add(key + keyValueSeparator + get(key));
        }
        return TextUtils.join(pairSeparator, pairs);
    }

    /**
     * Only values pass through URLEncoder, which also turns a space into "+", e.g. "a b" becomes
     * "a+b". Keys are not encoded.
     */
    protected String joinEncodedPairs(String keyValueSeparator, String pairSeparator, boolean encodeValue) throws UnsupportedEncodingException {
        if (!encodeValue) {
            return joinPairs(keyValueSeparator, pairSeparator);
        }
        List<String> pairs = new ArrayList<String>();
        for (String key : keySet()) {
            pairs.add(key + keyValueSeparator + URLEncoder.encode(get(key), "UTF-8"));
        }
        return TextUtils.join(pairSeparator, pairs);
    }
}
