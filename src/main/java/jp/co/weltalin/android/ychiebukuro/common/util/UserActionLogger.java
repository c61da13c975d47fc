/*
 * Sends screen, page-view and search events to the user-action logging SDK, whose class shares
 * this one's simple name and so is written fully qualified throughout. initAnalytics gives the SDK
 * the app id and fixed section, page and app type values.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.common.util.abtest.MfnSettings;

public class UserActionLogger {
    public static void initAnalytics(ChiebukuroApplication context) {
        jp.co.weltalin.android.yas.useractionlogger.UserActionLogger.initialize(context, "YOUR_USER_ACTION_LOGGER_APP_ID", null);
        jp.co.weltalin.android.yas.useractionlogger.UserActionLogger.setSectionName("chiebukuro");
        jp.co.weltalin.android.yas.useractionlogger.UserActionLogger.setPageId("smartphone");
        jp.co.weltalin.android.yas.useractionlogger.UserActionLogger.setAppType("app");
    }

    public static void logScreen(String screenName) {
        logScreen(screenName, (String) null, (String) null);
    }

    public static void logScreen(String screenName, String pageId) {
        logScreen(screenName, pageId, (String) null);
    }

    /**
     * Every screen event carries the screen name and the MfnSettings query string as mtestid.
     */
    public static void logScreen(String screenName, String pageId, String contentId) {
        final HashMap<String, Object> eventParam = new HashMap<>();
        eventParam.put("screen_name", screenName);
        eventParam.put("mtestid", MfnSettings.buildQueryString());
        // A non-empty contentId adds id_type and content_id; null and empty are treated alike.
        if (contentId != null && !contentId.isEmpty()) {
            eventParam.put("id_type", "chiebukuro");
            eventParam.put("content_id", contentId);
        }
        // A non-empty pageId sends a page view for that page; otherwise the same parameters go out
        // as a plain event.
        if (pageId != null && !pageId.isEmpty()) {
            jp.co.weltalin.android.yas.useractionlogger.UserActionLogger.trackPageView(eventParam, pageId);
        } else {
            jp.co.weltalin.android.yas.useractionlogger.UserActionLogger.trackEvent(eventParam);
        }
    }

    public static void logSearch(String keyword, Integer currentPage, String queryId) {
        final HashMap<String, Object> eventParam = new HashMap<>();
        // The keyword is sent as both the result and the origin query; currentPage is stored as
        // given, null included.
        eventParam.put("result_query", keyword);
        eventParam.put("origin_query", keyword);
        eventParam.put("current_page", currentPage);
        if (queryId != null && !queryId.isEmpty()) {
            // ss_join_id is added only for a non-empty query id.
            eventParam.put("ss_join_id", queryId);
        }
        jp.co.weltalin.android.yas.useractionlogger.UserActionLogger.sendEvent(eventParam);
    }
}
