/*
 * Copies fields from an ad-response JSON body into an AdResponse. parseResponse parses the text
 * once into a JSONObject. Each parseX helper then reads one key through a getJsonX wrapper and
 * calls the matching setter only when a usable value came back, so missing or unreadable keys keep
 * the constructor defaults. The wrappers turn a JSONException from JsonUtil into a logged warning
 * plus a sentinel, null or -1. Malformed top-level JSON is rethrown to the caller as
 * JSONException.
 */
package jp.co.weltalin.android.ads.sharedlib.adrequest;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ads.sharedlib.util.JsonUtil;
import jp.co.weltalin.android.ads.sharedlib.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * response body internal parser
 */
public final class AdResponseParser {

    /**
     * レスポンスの分解(内部で各パーサーを呼び出す)
     * @param aagResponse AR格納用オブジェクト
     * @param jsonBody レスポンスボディ
     * @throws JSONException レスポンスボディが JSON として不正な場合
     */
    public static AdResponse parseResponse(AdResponse aagResponse, String jsonBody) throws JSONException {
        // Returns null for a null target, and the target unchanged for an empty body, without
        // throwing.
        if (aagResponse == null) {
            return null;
        }

        if (TextUtils.isEmpty(jsonBody)) {
            return aagResponse;
        }

        // Throws JSONException if the body is not a JSON object; nothing has been written to
        // aagResponse at that point.
        JSONObject jsonObject = new JSONObject(jsonBody);

        // Each helper writes a different field and reads only the JSON, so their order does not
        // change the result.
        parseAdUnitId(aagResponse, jsonObject);
        parseAdType(aagResponse, jsonObject);
        parseResponseCode(aagResponse, jsonObject);
        parseMessage(aagResponse, jsonObject);
        parseRequestId(aagResponse, jsonObject);
        parseAds(aagResponse, jsonObject);
        parseAdNum(aagResponse, jsonObject);
        parseStatus(aagResponse, jsonObject);
        parseOmsdkJs(aagResponse, jsonObject);
        parseMimps(aagResponse, jsonObject);
        parseLatencyLogUrl(aagResponse, jsonObject);
        return aagResponse;
    }

    /**
     * レスポンスコードの取り出し
     * @param aagResponse AR格納用オブジェクト
     * @param jsonObject ARボディ
     */
    private static void parseResponseCode(AdResponse aagResponse,
                                          JSONObject jsonObject) {
        int responseCode = getJsonInt(jsonObject, "response_code");
        // -1 is getJsonInt's failure sentinel, so a literal response_code of -1 is also skipped;
        // the default is -1 too, so the outcome is the same.
        if (responseCode == -1) {
            return;
        }
        aagResponse.setResponseCode(responseCode);
    }

    /**
     * レスポンスメッセージの取り出し
     * @param aagResponse AR格納用オブジェクト
     * @param jsonObject ARボディ
     */
    private static void parseMessage(AdResponse aagResponse,
                                     JSONObject jsonObject) {
        String message = getJsonString(jsonObject, "message");
        // Only null is filtered out, so an empty message string is still stored.
        if (message == null) {
            return;
        }
        aagResponse.setMessage(message);
    }

    /**
     * ad_num の取り出し
     * @param aagResponse AR格納用オブジェクト
     * @param jsonObject ARボディ
     */
    private static void parseAdNum(AdResponse aagResponse,
                                   JSONObject jsonObject) {
        // A -1 here is skipped the same way as in parseResponseCode and matches the default
        // adCount of -1.
        int adNum = getJsonInt(jsonObject, "ad_num");
        if (adNum == -1) {
            return;
        }
        aagResponse.setAdCount(adNum);
    }

    /**
     * ad_type の取り出し
     * @param aagResponse AR格納用オブジェクト
     * @param jsonObject ARボディ
     */
    private static void parseAdType(AdResponse aagResponse,
                                    JSONObject jsonObject) {
        // The JSON key is adtype with no underscore, unlike adunit_id and ad_num.
        String adType = getJsonString(jsonObject,
                "adtype");
        if (adType == null) {
            return;
        }
        aagResponse.setAdType(adType);
    }

    /**
     * status の取り出し
     * @param aagResponse AR格納用オブジェクト
     * @param jsonObject ARボディ
     */
    private static void parseStatus(AdResponse aagResponse,
                                    JSONObject jsonObject) {
        String status = getJsonString(jsonObject, "status");
        if (status == null) {
            return;
        }
        aagResponse.setStatus(status);
    }

    /**
     * request_id の取り出し
     * @param aagResponse AR格納用オブジェクト
     * @param jsonObject ARボディ
     */
    private static void parseRequestId(AdResponse aagResponse,
                                       JSONObject jsonObject) {
        String requestId = getJsonString(jsonObject, "request_id");
        if (requestId == null) {
            return;
        }

        aagResponse.setRequestId(requestId);
    }

    /**
     * adUnitId の取り出し
     * @param aagResponse AR格納用オブジェクト
     * @param jsonObject ARボディ
     */
    private static void parseAdUnitId(AdResponse aagResponse,
                                      JSONObject jsonObject) {
        String adUnitId = getJsonString(jsonObject, "adunit_id");
        if (adUnitId == null) {
            return;
        }
        aagResponse.setAdUnitId(adUnitId);
    }

    /**
     * 広告情報 (ad) の取り出し
     * @param aagResponse AR格納用オブジェクト
     * @param jsonObject ARボディ
     */
    private static void parseAds(AdResponse aagResponse,
                                 JSONObject jsonObject) {
        // Stored as the string from getJsonString; the ads content is not parsed any further here.
        String ads = getJsonString(jsonObject, "ads");
        if (ads == null) {
            return;
        }
        aagResponse.setAdJson(ads);
    }

    /**
     * omsdk_jsの解析(nullや長さ0の判定はここで行う)
     * @param aagResponse AR格納用オブジェクト
     * @param jsonObject ARボディ
     */
    private static void parseOmsdkJs(
            final AdResponse aagResponse,
            final JSONObject jsonObject) {
        final String omsdkJs = getJsonString(jsonObject, "omsdk_js");
        // Unlike the null-only checks above, an empty string is skipped as well and the default is
        // kept.
        if (TextUtils.isEmpty(omsdkJs)) {
            return;
        }

        aagResponse.setOmsdkJs(omsdkJs);
    }

    /**
     * MIMPsの解析(nullや長さ0の判定はここで行う)
     * @param   aagResponse AR格納用オブジェクト
     * @param   jsonObject  ARボディ
     */
    private static void parseMimps(final AdResponse aagResponse, final JSONObject jsonObject) {
        final JSONArray mimpsJsonArray = getJsonArray(jsonObject, "mimps");

        // A missing, unreadable or empty array leaves the default empty list in place.
        if (mimpsJsonArray == null || mimpsJsonArray.length() == 0) {
            return;
        }

        List<String> mimps = new ArrayList<String>();

        for(int i = 0; i < mimpsJsonArray.length(); i++) {
            // Elements that cannot be read as strings are dropped, so the list can be shorter than
            // the array. For example, a three-element array whose middle element fails gives a
            // list of two.
            String mimp = getJsonArrayString(mimpsJsonArray, i, "mimps");
            if (mimp != null) {
                mimps.add(mimp);
            }
        }

        // Replaces the list even when every element was dropped, which leaves an empty list.
        aagResponse.setMimps(mimps);
    }

    /**
     * Parse Latency log url from the ar object.
     * Empty values are ignored.
     * @param aagResponse AR格納用オブジェクト
     * @param jsonObject ARボディ
     */
    private static void parseLatencyLogUrl(AdResponse aagResponse, JSONObject jsonObject) {

        String latencyLogUrl = getJsonString(jsonObject, "latency_log_url");
        // Empty values are skipped, so the default is kept.
        if (TextUtils.isEmpty(latencyLogUrl)) {
            return;
        }

        aagResponse.setLatencyLogUrl(latencyLogUrl);
    }

    private static JSONArray getJsonArray(JSONObject jsonObject, String key) {
        JSONArray value = null;
        // Any JSONException is logged with its key and turned into a null return.
        try {
            value = JsonUtil.optJsonArray(jsonObject, key);
        } catch(JSONException e) {
            Logger.logWarning("Failed to Parse for AAG Response : " + key);
            Logger.logWarning(e.toString());
        }
        return value;
    }

    /**
     * JSONObjectからstringを取り出す
     * @return JSONから取り出したString。取り出しが失敗した場合、null
     */
    private static String getJsonString(JSONObject jsonObject, String key) {
        String value = null;
        try {
            value = JsonUtil.optString(jsonObject, key);
        } catch(JSONException e) {
            Logger.logWarning("Failed to Parse for AAG Response : " + key);
            Logger.logWarning(e.toString());
        }
        return value;
    }

    /**
     * JSONArrayから文字列を取り出す
     * @return JSONから取り出したString。取り出しが失敗した場合、null
     */
    private static String getJsonArrayString(JSONArray jsonArray, int index, String key) {
        String value = null;
        // The key is used only in the warning text; the value comes from the index.
        try {
            value = JsonUtil.getStringAt(jsonArray, index);
        } catch(JSONException e) {
            Logger.logWarning("Failed to Parse for AAG Response : " + key +
                    "since try to getStringFromJsonArray() at:" + index);
            Logger.logWarning(e.toString());
        }
        return value;
    }

    /**
     * JSONObjectからintを取り出す
     * @return JSONから取り出したint。取り出しが失敗した場合、-1
     */
    private static int getJsonInt(JSONObject jsonObject, String key) {
        // Starts at -1, so a JSONException leaves -1, the sentinel that the callers test for.
        int value = -1;
        try {
            value = JsonUtil.optInt(jsonObject, key);
        } catch(JSONException e) {
            Logger.logWarning("Failed to Parse for AAG Response : " + key);
            Logger.logWarning(e.toString());
        }
        return value;
    }
}
