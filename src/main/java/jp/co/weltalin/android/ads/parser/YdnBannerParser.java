/*
 * Turns a JSON array of YDN banner ads into a list of AdData, one entry per element and in order.
 * parseBanners parses the array and hands each object to parseBanner. parseBanner reads the HTML,
 * the banner size nested under "image.banner", the rank, the extra impression URLs and the status.
 * Any JSONException ends the whole call without returning a partial list.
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
 * YDN広告(バナー)に関するパースを行う.
 *
 */
public final class YdnBannerParser {

    /**
     * YDN広告(バナー)情報JSONのパース
     * @param jsonStr 広告情報JSON
     * @return AdDataのリスト
     */
    public static List<AdData> parseBanners(final String jsonStr) throws JSONException {
        List<AdData> responseList = new ArrayList<AdData>();
        // The input must be a JSON array. "[]" gives an empty list, and malformed text or a
        // non-object element throws.
        JSONArray resultList = new JSONArray(jsonStr);
        for (int i = 0; i < resultList.length(); i++) {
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
        Logger.logDebug("[ PARSE YDN BANNER DATA ]");
        AdData adData = new AdData();

        adData.setAdHtml(JsonUtil.optString(item, "adhtml"));
        Logger.logDebug("AD html : " + adData.getAdHtml());

        // Width and height are set only when both "image" and "image.banner" are objects. This
        // path differs from BannerParser, which reads them from "size" and also reads a resizing
        // mode.
        JSONObject image = JsonUtil.optJsonObject(item, "image");
        if (image != null) {
            JSONObject banner = JsonUtil.optJsonObject(image, "banner");
            if (banner != null) {
                adData.setBannerWidth(JsonUtil.optInt(banner, "width"));
                Logger.logDebug("Banner width : " + adData.getBannerWidth());

                adData.setBannerHeight(JsonUtil.optInt(banner, "height"));
                Logger.logDebug("Banner height : " + adData.getBannerHeight());
            }
        }

        // Only this parser sets the rank. BannerParser reads the template code, impression URL and
        // ad id instead, so the same AdData fields come out differently filled depending on the ad
        // type.
        adData.setRank(JsonUtil.optInt(item, "rank"));
        Logger.logDebug("Rank : " + adData.getRank());

        JSONArray exImpsUrlArray = JsonUtil.optJsonArray(item, "ex_imps_url");
        // Empty URLs are dropped. The setter runs only when the array is present, so a missing key
        // leaves the list unset.
        if (exImpsUrlArray != null) {
            List<String> exImpsUrlList = new ArrayList<String>();
            for (int i = 0; i < exImpsUrlArray.length(); i++) {
                String exImpsUrl = exImpsUrlArray.getString(i);
                if (!TextUtils.isEmpty(exImpsUrl)) {
                    exImpsUrlList.add(exImpsUrl);
                    Logger.logDebug("Ex imps url " + i + ": " + exImpsUrl);
                }
            }
            adData.setExImpsUrls(exImpsUrlList);
        }

        // The status is read last. It still comes from the same item object, so the order of reads
        // does not affect the values.
        adData.setStatus(JsonUtil.optString(item, "status"));
        Logger.logDebug("Status : " + adData.getStatus());
        return adData;
    }


}
