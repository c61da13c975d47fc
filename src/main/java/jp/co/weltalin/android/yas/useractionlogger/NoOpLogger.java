/*
 * Implements every backend call as an empty method, so on older platforms the public API can be
 * called while no tracking, threads or logging take place.
 */
package jp.co.weltalin.android.yas.useractionlogger;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.Properties;

/**
 * Logger backend that does nothing, used below API level 15.
 */
class NoOpLogger implements LoggerBackend {
    /**
     * Every method here ignores its arguments, null ones included, and returns at once.
     */
    @Override
    public void setAppType(String appType) {
        // Intentionally empty
    }

    @Override
    public void onPaused(Activity activity) {
    }

    @Override
    public void onResumed(Activity activity) {
    }

    @Override
    public void onStarted(Activity activity) {
    }

    @Override
    public void onStopped(Activity activity) {
    }

    @Override
    public void initialize(Context context, String token, Properties extras) {
    }

    @Override
    public void sendEvent(Map<String, Object> params) {
    }

    @Override
    public void setSectionName(String sectionName) {
    }

    @Override
    public void setPageId(String pageId) {
    }

    @Override
    public void sendPageEvent(Map<String, Object> params, String pageName, boolean isQuery) {
    }

}
