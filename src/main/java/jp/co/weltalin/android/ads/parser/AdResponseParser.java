/*
 * Picks the parser for a raw ad JSON string by its ad type and returns the parsed banner list. It
 * returns null instead of a list when the input is empty or the type is not recognised.
 * "ydn_banner" goes to YdnBannerParser and "banner" goes to BannerParser, and any JSONException
 * they throw passes through to the caller.
 */
package jp.co.weltalin.android.ads.parser;

import android.text.TextUtils;

import java.util.List;

import jp.co.weltalin.android.ads.nativead.AdData;
import jp.co.weltalin.android.ads.sharedlib.util.Logger;

import org.json.JSONException;

/**
 * 広告リクエストのレスポンス情報を解析する.
 *
 */
public final class AdResponseParser {

    /**
     * YDN広告の種別
     */
    private static final String YDN_BANNER = "ydn_banner";

    /**
     * 広告情報JSONのパース
     * @param jsonStr 広告情報JSON
     * @param adType adType
     * @return AdDataのリスト
     */
    public static List<AdData> parseAds(final String jsonStr, final String adType) throws JSONException {

        // An empty JSON string and an unknown ad type give the same null result, so the caller
        // cannot tell them apart except through the log.
        if (TextUtils.isEmpty(jsonStr)) {
            Logger.logWarning("AD JSON is null");
            return null;
        }

        if (TextUtils.isEmpty(adType)) {
            Logger.logWarning("AdType is null");
            return null;
        }

        // The match is exact and case-sensitive, so "Banner" or "YDN_BANNER" falls through to the
        // invalid-type branch.
        if (adType.equals(YDN_BANNER)) {
            return YdnBannerParser.parseBanners(jsonStr);
        } else if (adType.equals("banner")) {
            return BannerParser.parseBanners(jsonStr);
        }

        Logger.logWarning("Invalid AdType : " + adType);
        return null;
    }
}
