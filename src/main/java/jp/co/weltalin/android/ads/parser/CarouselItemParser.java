/*
 * Builds one CarouselItem from a JSON object by reading its title, the "url" inside an optional
 * "image" object, and its landing page URL. A JSONException is not thrown to the caller but turned
 * into a null result.
 */
package jp.co.weltalin.android.ads.parser;

import jp.co.weltalin.android.ads.data.CarouselItem;
import jp.co.weltalin.android.ads.sharedlib.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * カルーセル項目の解析.
 *
 */
public final class CarouselItemParser {

    /**
     * CarouselItemを解析する.
     * @param item 解析元のJSONObject
     * @return CarouselItem (解析に失敗した場合はnull)
     */
    public static CarouselItem parseCarouselItem(final JSONObject item) {
        CarouselItem carouselItem = new CarouselItem();

        // The item is created before the reads, so fields set before a failure are thrown away
        // together with it when null is returned.
        try {
            carouselItem.setTitle(JsonUtil.optString(item, "title"));
            JSONObject image = JsonUtil.optJsonObject(item, "image");
            if (image != null) {
                carouselItem.setImageUrl(JsonUtil.optString(image, "url"));
            }
            carouselItem.setLpUrl(JsonUtil.optString(item, "lp_url"));
        } catch (JSONException e) {
            // A null result lets the native ad parser skip only this carousel entry and keep the
            // rest of the ad.
            return null;
        }

        return carouselItem;
    }
}
