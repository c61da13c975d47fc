/*
 * Forwards an activity's started, resumed, paused and stopped callbacks to the matching static
 * UserActionLogger methods, and ignores created, save-state and destroyed events. Once registered
 * with an Application, it lets UserActionLogger follow each activity's foreground state without
 * the activity calling it.
 */
package jp.co.weltalin.android.yas.useractionlogger;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Activityのライフサイクルを{@link UserActionLogger}へ転送するリスナー。
 */
class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        UserActionLogger.onStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        UserActionLogger.onResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        UserActionLogger.onPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        UserActionLogger.onStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
