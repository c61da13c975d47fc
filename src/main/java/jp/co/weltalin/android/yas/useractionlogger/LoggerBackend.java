/*
 * Contract that UserActionLogger's static methods forward to; one implementation does the tracking
 * and one does nothing. initialize is called once, right after the backend is created, and the
 * four lifecycle methods carry Activity start, resume, pause and stop.
 */
package jp.co.weltalin.android.yas.useractionlogger;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.Properties;

/**
 * Worker interface that {@link UserActionLogger} delegates to.
 */
interface LoggerBackend {
    void setAppType(String appType);

    void onPaused(Activity activity);

    void onResumed(Activity activity);

    void onStarted(Activity activity);

    void onStopped(Activity activity);

    void initialize(Context context, String token, Properties extras);

    void sendEvent(Map<String, Object> params);

    void setSectionName(String sectionName);

    void setPageId(String pageId);

    void sendPageEvent(Map<String, Object> params, String pageName, boolean isQuery);
}
