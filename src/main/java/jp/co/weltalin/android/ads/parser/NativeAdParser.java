/*
 * Turns the ad JSON held in an AdResponse into a list of YJNativeAdData. parseNativeAds parses the
 * top-level array and passes each object to parseNativeAd. It then stamps each result with
 * request-level values from the AdResponse: ad unit id, type, URL parameter, ad info, tracking
 * headers and request id. parseNativeAd fills the ad fields and calls SurveyParser,
 * CarouselItemParser, parseVerificationScripts and encodeLandingUrl for nested parts. Any
 * JSONException that reaches parseNativeAds discards the whole batch and returns null. The
 * verification scripts and carousel items deal with their own errors.
 */
package jp.co.weltalin.android.ads.parser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ads.data.CarouselItem;
import jp.co.weltalin.android.ads.nativead.YJNativeAdData;
import jp.co.weltalin.android.ads.sharedlib.adrequest.AdResponse;
import jp.co.weltalin.android.ads.sharedlib.omsdk.VerificationScript;
import jp.co.weltalin.android.ads.sharedlib.util.JsonUtil;
import jp.co.weltalin.android.ads.sharedlib.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ネイティブ広告に関するパースを行う.
 *
 */
public final class NativeAdParser {

    /**
     * ネイティブ広告情報JSONのパース
     * @param adResponse AdResponse
     * @return ArrayList
     */
    public static ArrayList<YJNativeAdData> parseNativeAds(final AdResponse adResponse) {

        // The list is built up as items parse, but it is returned only if every item succeeds.
        ArrayList<YJNativeAdData> responseList = new ArrayList<YJNativeAdData>();

        String adJson = adResponse.getAdJson();

        // Null or empty JSON returns null, while "[]" returns an empty list, so callers have to
        // handle both cases.
        if (TextUtils.isEmpty(adJson)) {
            Logger.logWarning("AD JSON is null");
            return null;
        }

        try {
            // parseNativeAd runs first and fills the per-ad fields. The values copied from the
            // response afterwards are the same for every ad in the batch.
            JSONArray resultList = new JSONArray(adJson);
            for (int i = 0; i < resultList.length(); i++) {
                YJNativeAdData adItem = parseNativeAd(resultList.getJSONObject(i));
                // These request-level values are not present in each JSON object, so each ad gets
                // them from the shared AdResponse.
                adItem.setAdUnitId(adResponse.getAdUnitId());
                adItem.setAdType(adResponse.getAdType());
                adItem.putUrlParam(adResponse.getBc2Value());
                adItem.setAdInfo(adResponse.getAdInfo());
                adItem.addHeader(adResponse.getTrackingTc(), adResponse.getTrackingYc());
                adItem.setRequestId(adResponse.getRequestId());
                responseList.add(adItem);
            }
        } catch (JSONException e) {
            // A single bad element, such as a survey question with no "text", makes the whole
            // response yield null.
            Logger.logWarning("Failed to parse JSON");
            Logger.logWarning(e.toString());
            return null;
        }

        return responseList;
    }

    /**
     * verificationScriptsを解析する
     * @param jsonObject 解析元のJSONObject
     * @return verificationScripts (Listに値を一つも追加できなかった場合、空を返すver)
     */

    private static List<VerificationScript> parseVerificationScripts(JSONObject jsonObject) {
        // The method never returns null. A missing key, a bad array or any bad entry all give an
        // empty list, so the caller can store the result without checking it.
        List<VerificationScript> verificationScripts = new ArrayList<>();

        JSONArray verificationScriptsArray;
        try {
            // The helper can throw here, which is why the read is wrapped on its own and falls
            // back to the empty list.
            verificationScriptsArray = JsonUtil.optJsonArray(jsonObject, "verification_scripts");
        } catch (JSONException e) {
            Logger.logWarning("Failed to Parse for AAG Response : verification_scripts");
            Logger.logWarning(e.toString());
            return verificationScripts;
        }

        // A missing "verification_scripts" key is normal and is not logged.
        if (verificationScriptsArray == null) {
            return verificationScripts;
        }

        try {
            for (int i = 0; i < verificationScriptsArray.length(); i++) {
                JSONObject verificationScriptJson = verificationScriptsArray.getJSONObject(i);
                String scriptUrl = JsonUtil.optString(verificationScriptJson, "js");
                String vendorParam = JsonUtil.optString(verificationScriptJson, "params");
                String vendorKey = JsonUtil.optString(verificationScriptJson, "vendor_key");
                // The constructor takes the values as URL, vendor key, vendor params, which is a
                // different order from the keys read above.
                VerificationScript verificationScript = new VerificationScript(scriptUrl, vendorKey, vendorParam);
                verificationScripts.add(verificationScript);
            }
        } catch (JSONException e) {
            Logger.logWarning("Failed to parse VerificationScript");
            Logger.logWarning(e.toString());
            // A fresh empty list replaces any entries already added. One malformed entry therefore
            // cancels all scripts rather than leaving a partial set.
            verificationScripts = new ArrayList<>();
        }

        return verificationScripts;
    }

    /**
     *
     * JSONからNativeAdData(ネイティブ)に変換
     *
     * @param item JSONObject
     * @return NativeAdData(ネイティブ)
     * @throws JSONException JSONException
     */
    private static YJNativeAdData parseNativeAd(final JSONObject item) throws JSONException {
        Logger.logDebug("[ PARSE NATIVE AD DATA ]");
        YJNativeAdData nativeAdData = new YJNativeAdData();

        nativeAdData.setTitle(JsonUtil.optString(item, "title"));
        Logger.logDebug("Title : " + nativeAdData.getTitle());

        nativeAdData.setDescription(JsonUtil.optString(item, "description"));
        Logger.logDebug("Description : " + nativeAdData.getDescription());

        nativeAdData.setDisplayUrl(JsonUtil.optString(item, "display_url"));
        Logger.logDebug("Display url : " + nativeAdData.getDisplayUrl());

        // Standard and low-resolution image data are each read only when their nested object
        // exists. An ad with only "image.low" gets the low fields set and leaves the standard
        // fields alone.
        JSONObject image = JsonUtil.optJsonObject(item, "image");
        if (image != null) {
            JSONObject standard = JsonUtil.optJsonObject(image, "standard");
            if (standard != null) {
                nativeAdData.setStandardImageUrl(JsonUtil.optString(standard, "url"));
                Logger.logDebug("Standard img url : " + nativeAdData.getStandardImageUrl());

                nativeAdData.setStandardImageWidth(JsonUtil.optInt(standard, "width"));
                Logger.logDebug("Standard img width : " + nativeAdData.getStandardImageWidth());

                nativeAdData.setStandardImageHeight(JsonUtil.optInt(standard, "height"));
                Logger.logDebug("Standard img height : " + nativeAdData.getStandardImageHeight());
            }

            JSONObject low = JsonUtil.optJsonObject(image, "low");
            if (low != null) {
                nativeAdData.setLowImageUrl(JsonUtil.optString(low, "url"));
                Logger.logDebug("Low img url : " + nativeAdData.getLowImageUrl());

                nativeAdData.setLowImageWidth(JsonUtil.optInt(low, "width"));
                Logger.logDebug("Low img width : " + nativeAdData.getLowImageWidth());

                nativeAdData.setLowImageHeight(JsonUtil.optInt(low, "height"));
                Logger.logDebug("Low img height : " + nativeAdData.getLowImageHeight());
            }
        }

        JSONObject imark = JsonUtil.optJsonObject(item, "imark");
        if (imark != null) {
            nativeAdData.setImarkText(JsonUtil.optString(imark, "text"));
            Logger.logDebug("Imark text : " + nativeAdData.getImarkText());

            nativeAdData.setImarkOptoutUrl(JsonUtil.optString(imark, "optout_url"));
            Logger.logDebug("Imark optout url : " + nativeAdData.getImarkOptoutUrl());
        }

        nativeAdData.setPrincipal(JsonUtil.optString(item, "principal"));
        Logger.logDebug("Principal : " + nativeAdData.getPrincipal());

        nativeAdData.setRank(JsonUtil.optInt(item, "rank"));
        Logger.logDebug("Rank : " + nativeAdData.getRank());

        nativeAdData.setPosition(JsonUtil.optString(item, "position"));
        Logger.logDebug("Position : " + nativeAdData.getPosition());

        nativeAdData.setAppRating(JsonUtil.optDouble(item, "app_rating"));
        Logger.logDebug("Rating : " + nativeAdData.getAppRating());

        nativeAdData.setImpsUrl(JsonUtil.optString(item, "imps_url"));
        Logger.logDebug("Imps url : " + nativeAdData.getImpsUrl());

        // The landing URL is escaped before it is stored, so getLpUrl returns the encoded form and
        // not the raw JSON value.
        nativeAdData.setLpUrl(encodeLandingUrl(JsonUtil.optString(item, "lp_url")));
        Logger.logDebug("LandingPage url : " + nativeAdData.getLpUrl());

        nativeAdData.setPackageName(JsonUtil.optString(item, "android_package_name"));
        Logger.logDebug("Package name : " + nativeAdData.getPackageName());

        nativeAdData.setDesignCode(JsonUtil.optString(item, "design_code"));
        Logger.logDebug("Design Code : " + nativeAdData.getDesignCode());

        nativeAdData.setTemplateCode(JsonUtil.optString(item, "template_code"));
        Logger.logDebug("Template Code : " + nativeAdData.getTemplateCode());

        nativeAdData.setTransitionCode(JsonUtil.optInt(item, "transition_code"));
        Logger.logDebug("Transition Code : " + nativeAdData.getTransitionCode());

        nativeAdData.setVastXml(JsonUtil.optString(item, "vast"));
        Logger.logDebug("Vast : " + nativeAdData.getVastXml());

        nativeAdData.setLpButtonText(JsonUtil.optString(item, "button_text"));
        Logger.logDebug("Button Text : " + nativeAdData.getLpButtonText());

        nativeAdData.setYdnAdId(JsonUtil.optString(item, "ad_id"));
        Logger.logDebug("Ydn AdId : " + nativeAdData.getYdnAdId());

        nativeAdData.setPrice(JsonUtil.optString(item, "price"));
        Logger.logDebug("Price : " + nativeAdData.getPrice());

        nativeAdData.setLogTarget(JsonUtil.optBoolean(item, "is_log_target"));
        Logger.logDebug("Is Log Target : " + nativeAdData.isLogTarget());

        JSONObject badge = JsonUtil.optJsonObject(item, "badge");
        if (badge != null) {
            nativeAdData.setBadgeText(JsonUtil.optString(badge, "text"));
            Logger.logDebug("BadgeText : " + nativeAdData.getBadgeText());

            nativeAdData.setBadgeType(JsonUtil.optString(badge, "type"));
            Logger.logDebug("BadgeType : " + nativeAdData.getBadgeType());
        }

        JSONObject rating = JsonUtil.optJsonObject(item, "rating");
        if (rating != null) {
            nativeAdData.setRatingStars(JsonUtil.optString(rating, "stars"));
            Logger.logDebug("Rating Stars : " + nativeAdData.getRatingStars());

            nativeAdData.setRatingText(JsonUtil.optString(rating, "text"));
            Logger.logDebug("Rating Text : " + nativeAdData.getRatingText());
        }


        // Empty strings are dropped, as in the banner parsers. setImpressionUrls is called only
        // when the array is present.
        JSONArray exImpsUrlArray = JsonUtil.optJsonArray(item, "ex_imps_url");
        if (exImpsUrlArray != null) {
            List<String> exImpsUrlList = new ArrayList<String>();
            for (int i = 0; i < exImpsUrlArray.length(); i++) {
                String exImpsUrl = exImpsUrlArray.getString(i);
                if (!TextUtils.isEmpty(exImpsUrl)) {
                    exImpsUrlList.add(exImpsUrl);
                    Logger.logDebug("Ex imps url " + i + ": " + exImpsUrl);
                }
            }
            nativeAdData.setImpressionUrls(exImpsUrlList);
        }

        // The survey creative is parsed only for this exact design code. Its JSONException, for
        // example from a question with no "text", propagates and makes parseNativeAds return null.
        if ("randf_survey_001".equals(nativeAdData.getDesignCode())) {
            nativeAdData.setCreative(SurveyParser.parseSurvey(item));
        }

        // Carousel items are read only for this template code. A null from CarouselItemParser
        // skips that entry alone, but a non-object element makes getJSONObject throw and fail the
        // whole ad.
        if ("randf_carousel".equals(nativeAdData.getTemplateCode())) {
            JSONArray itemUrlArray = JsonUtil.optJsonArray(item, "items");
            if (itemUrlArray != null) {
                for (int i = 0; i < itemUrlArray.length(); i++) {
                    CarouselItem carouselItem = CarouselItemParser.parseCarouselItem(itemUrlArray.getJSONObject(i));
                    // Items are appended to the list the ad already holds, in JSON order.
                    if (carouselItem != null) {
                        nativeAdData.getCarouselItems().add(carouselItem);
                    }
                }
            }
        }

        // This runs last, and because parseVerificationScripts catches its own errors it never
        // fails the ad.
        nativeAdData.setVerificationScripts(parseVerificationScripts(item));

        return nativeAdData;
    }

    /**
     *
     * LandingPage URL の | { } を %7C %7B %7D に置換する.
     *
     * @param landingUrl LandingPage URL
     * @return 置換後のURL (nullの場合はnull)
     */
    private static String encodeLandingUrl(final String landingUrl) {
        // A null URL passes through unchanged so the caller can store it as is.
        if (landingUrl == null) {
            return null;
        }
        // Regex replacement needs the escaped characters. The inserted text has no braces or
        // pipes, so the order of the three calls does not change the result. For example, "a{b}|c"
        // becomes "a%7Bb%7D%7Cc".
        return landingUrl.replaceAll("\\{", "%7B")
            .replaceAll("\\}", "%7D")
            .replaceAll("\\|", "%7C");
    }
}
