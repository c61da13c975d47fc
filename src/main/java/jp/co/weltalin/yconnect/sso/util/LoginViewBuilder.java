/*
 * Builds HTML for the login promotion page and the account switch page by reading a raw resource
 * template and replacing %-prefixed placeholders as plain strings. fillTemplate fills the shared
 * placeholders from an optional CustomizeViewInfo in the Bundle and falls back to bundled
 * drawables, fixed texts, sizes and colors for unset values. fillSwitchTemplate runs fillTemplate
 * first and then fills the switch text and the two account aliases, choosing a font size from each
 * alias's length.
 */
package jp.co.weltalin.yconnect.sso.util;

import android.content.Context;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.signature.ConvertUtils;
import jp.co.weltalin.yconnect.sdk.R;
import jp.co.weltalin.yconnect.sso.CustomizeViewInfo;

public class LoginViewBuilder {

    private static final String TAG = "b";

    public static String buildPromotionPage(Context context, Bundle data) throws IOException {
        String template = readRawResource(context, R.raw.appsso_login_promotion);
        return fillTemplate(context, data, template);
    }

    public static String buildSwitchPage(Context context, Bundle data) throws IOException {
        String template = readRawResource(context, R.raw.appsso_login_switch);
        return fillSwitchTemplate(context, data, template);
    }

    /**
     * Picks the size from the length: 1 to 20 characters gives 16px, 21 to 26 gives 13px, and
     * anything else, including 0 or more than 26, gives 11px. For example, a 24-character alias
     * gets 13px. alias must be non-null.
     */
    static String getAliasFontSize(String alias) {
        int length = alias.length();
        String fontSize;
        if (1 <= length && length <= 20) {
            fontSize = "16px";
        } else if (21 <= length && length <= 26) {
            fontSize = "13px";
        } else {
            fontSize = "11px";
        }
        return fontSize;
    }

    static String fillSwitchTemplate(Context context, Bundle data, String template) {
        String tmpl = fillTemplate(context, data, template);

        // Both aliases must be present in the Bundle, because getAliasFontSize reads their length.
        String aliasSrc = data.getString("alias_src");
        String aliasDst = data.getString("alias_dst");

        // Fixed prompt text substituted for %switchWords; it does not come from CustomizeViewInfo.
        String switchWords = "\u3053\u306e\u30a2\u30d7\u30ea\u3067\u5229\u7528\u3059\u308bID\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044\u3002";

        String aliasSrcFontSize = getAliasFontSize(aliasSrc);
        String aliasDstFontSize = getAliasFontSize(aliasDst);

        // The shared placeholders are already filled by fillTemplate at this point, so only the
        // switch-specific ones remain. "%alias_src" does not appear inside "%aliasSrcFontSize", so
        // this order is harmless.
        tmpl = tmpl.replace("%switchWords", switchWords)
                .replace("%alias_src", aliasSrc)
                .replace("%alias_dst", aliasDst)
                .replace("%aliasSrcFontSize", aliasSrcFontSize)
                .replace("%aliasDstFontSize", aliasDstFontSize);
        return tmpl;
    }

    static String readRawResource(Context context, int id) throws IOException {
        InputStream is = context.getResources().openRawResource(id);
        StringBuilder builder = new StringBuilder();
        BufferedReader bufr = new BufferedReader(new InputStreamReader(is));
        String line;
        // readLine strips each line ending and a "\n" is appended, so "\r\n" endings become "\n"
        // and non-empty content always ends with a newline.
        while ((line = bufr.readLine()) != null) {
            builder.append(line).append("\n");
        }
        String ret = builder.toString();

        is.close();
        bufr.close();

        return ret;
    }

    static String fillTemplate(Context context, Bundle data, String template) {

        // Without a "customViewInfo" entry, an empty CustomizeViewInfo is used, and its unset
        // values fall back to the defaults below.
        CustomizeViewInfo letter = (CustomizeViewInfo)data.getSerializable("customViewInfo");
        if (letter == null) {
            letter = new CustomizeViewInfo();
            AppLogger.info(TAG, "Uncustomized view.");
        }

        // The default logo data URI is built even when a custom path is set, because the argument
        // is evaluated before valueOrDefault runs.
        String appLogoPath = valueOrDefault(
                letter.getAppLogoPath(),
                ConvertUtils.resourceToDataUri(context, R.drawable.appsso_logo)
        );

        String appTitle = valueOrDefault(letter.getAppTitle(), "");
        String imgPath = valueOrDefault(
                letter.getImgPath(),
                ConvertUtils.resourceToDataUri(context, R.drawable.appsso_login_illust)
        );
        String promoWords = valueOrDefault(letter.getPromoWords(), "Yahoo! JAPAN ID\u3067\u30ed\u30b0\u30a4\u30f3\u3067\u304d\u307e\u3059");

        // For sizes, 0 means unset, so a size of 0 cannot be requested. For example, an image
        // width of 0 becomes 200.
        int appLogoWidth = intOrDefault(letter.getAppLogoWidth(), 136);
        int appLogoHeight = intOrDefault(letter.getAppLogoHeight(), 34);
        int imgWidth = intOrDefault(letter.getImgWidth(), 200);
        int imgHeight = intOrDefault(letter.getImgHeight(), 115);
        int imgDefPadUD = intOrDefault(letter.getImgPaddingUD(), 12);
        int imgDefPadLR = intOrDefault(letter.getImgPaddingLR(), 20);

        String btnCharColor = valueOrDefault(letter.getBtnCharColor(), "#fff");
        String btnBgColor = valueOrDefault(letter.getBtnBgColor(), "#21aa99");
        String imgBgColor = valueOrDefault(letter.getImgBgColor(), "#21aa99");

        // replace substitutes every occurrence. Each Landscape key is replaced before its shorter
        // prefix: if "%imgWidth" ran first, "%imgWidthLandscape" would become "200pxLandscape".
        // Landscape sizes are 0.6 of the base, rounded, so width 200 gives 120px and height 115
        // gives 69px.
        template = template.replace(
                        "%appsso_y129", ConvertUtils.resourceToDataUri(context, R.drawable.appsso_y129)
                ).replace(
                        "%appLogoPath", appLogoPath
                ).replace(
                        "%appLogoWidth", appLogoWidth + "px"
                ).replace(
                        "%appLogoHeight", appLogoHeight + "px"
                ).replace(
                        "%appTitle", appTitle
                ).replace(
                        "%imgPath", imgPath
                ).replace(
                        "%imgWidthLandscape", Math.round(imgWidth * 0.6) + "px"
                ).replace(
                        "%imgWidth", imgWidth + "px"
                ).replace(
                        "%imgHeightLandscape", Math.round(imgHeight * 0.6) + "px"
                ).replace(
                        "%imgHeight", imgHeight + "px"
                ).replace(
                        "%imgPaddingUD", imgDefPadUD + "px"
                ).replace(
                        "%imgPaddingLR", imgDefPadLR + "px"
                ).replace(
                        "%imgBgColor", imgBgColor
                ).replace(
                        "%promoWords", promoWords
                ).replace(
                        "%btnCharColor", btnCharColor
                ).replace(
                        "%btnBgColor", btnBgColor
                );
        return template;
    }

    /**
     * Null, empty or whitespace-only values count as unset. A value with surrounding spaces is
     * returned untrimmed.
     */
    static String valueOrDefault(String value, String defaultValue) {
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Only exactly 0 is replaced; negative values pass through unchanged.
     */
    static int intOrDefault(int value, int defaultValue) {
        if (value == 0) {
            return defaultValue;
        }
        return value;
    }
}
