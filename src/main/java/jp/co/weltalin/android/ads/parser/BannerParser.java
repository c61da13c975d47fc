/*
 * Turns a JSON array of banner ads into a list of AdData, one entry per array element and in the
 * same order. parseBanners parses the array and hands each object to parseBanner. parseBanner
 * copies the template code, HTML, the optional size block, status, impression URL, the extra
 * impression URLs and the ad id. Any JSONException stops the whole call, so the caller gets either
 * a full list or an exception.
 */
package jp.co.weltalin.android.ads.parser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ads.nativead.AdData;
import jp.co.weltalin.android.ads.sharedlib.util.JsonUtil;
import jp.co.weltalin.android.ads.sharedlib.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * バナー広告に関するパースを行う.
 *
 */
public final class BannerParser {

    /**
     * バナー広告情報JSONのパース
     * @param jsonStr 広告情報JSON
     * @return AdDataのリスト
     */
    public static List<AdData> parseBanners(final String jsonStr) throws JSONException {
        List<AdData> responseList = new ArrayList<AdData>();
        // The top level must be a JSON array; a single JSON object or malformed text throws
        // JSONException here. An input of "[]" gives an empty list, not null.
        JSONArray resultList = new JSONArray(jsonStr);
        for (int i = 0; i < resultList.length(); i++) {
            // getJSONObject throws if an element is not an object, for example a bare string, and
            // the items already parsed are then lost along with the rest.
            AdData adItem = parseBanner(resultList.getJSONObject(i));
            responseList.add(adItem);
        }
        return responseList;
    }


    /**
     *
     * JSONからAdData(バナー)に変換
     *
     * @param item JSONObject
     * @return AdData(バナー)
     * @throws JSONException JSONException
     */
    private static AdData parseBanner(final JSONObject item) throws JSONException {
        Logger.logDebug("[ PARSE BANNER DATA ]");
        AdData adData = new AdData();

        adData.setTemplateCode(JsonUtil.optString(item, "template_code"));
        Logger.logDebug("Template code : " + adData.getTemplateCode());

        adData.setAdHtml(JsonUtil.optString(item, "adhtml"));
        Logger.logDebug("AD html : " + adData.getAdHtml());

        // Resizing mode, width and height are all read from the nested "size" object. If that
        // object is absent, none of the three setters is called and the AdData keeps whatever
        // defaults it starts with.
        JSONObject size = JsonUtil.optJsonObject(item, "size");
        if (size != null) {
            adData.setResizingMode(JsonUtil.optInt(size, "resizing_mode"));
            Logger.logDebug("Resizing mode : " + adData.getResizingMode());

            adData.setBannerWidth(JsonUtil.optInt(size, "width"));
            Logger.logDebug("Banner width : " + adData.getBannerWidth());

            adData.setBannerHeight(JsonUtil.optInt(size, "height"));
            Logger.logDebug("Banner height : " + adData.getBannerHeight());
        }

        adData.setStatus(JsonUtil.optString(item, "status"));
        Logger.logDebug("Status : " + adData.getStatus());

        adData.setImpsUrl(JsonUtil.optString(item, "imps_url"));
        Logger.logDebug("Imps url : " + adData.getImpsUrl());

        // The extra impression list is set only when the array exists, so a missing key and an
        // empty array can leave AdData in different states.
        JSONArray exImpsUrlArray = JsonUtil.optJsonArray(item, "ex_imps_url");
        if (exImpsUrlArray != null) {
            List<String> exImpsUrlList = new ArrayList<String>();
            for (int i = 0; i < exImpsUrlArray.length(); i++) {
                String exImpsUrl = exImpsUrlArray.getString(i);
                // Empty entries are dropped, while the log keeps the original index. For ["", "u"]
                // the list holds one URL and the log reads "Ex imps url 1".
                if (!TextUtils.isEmpty(exImpsUrl)) {
                    exImpsUrlList.add(exImpsUrl);
                    Logger.logDebug("Ex imps url " + i + ": " + exImpsUrl);
                }
            }
            adData.setExImpsUrls(exImpsUrlList);
        }

        adData.setAdId(JsonUtil.optString(item, "ad_id"));
        Logger.logDebug("Ad id : " + adData.getAdId());

        return adData;
    }


}
