/*
 * Acts only when an activity resumes; every other lifecycle callback does nothing. Each resume
 * tries to send the app launch log and then an automatic screen view named by the activity's
 * class.
 */
package jp.co.weltalin.android.yas.yaplugin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 *  Activityのライフサイクルイベントを受け取るリスナークラス。
 *
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // NOP
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // NOP
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Each step has its own try, so a failure in launch logging never stops the screen view.
        // Any Throwable is swallowed and only a fixed message is recorded. After its first full
        // run, logAppLaunch returns at once, so later resumes only log screen views.
        try {
            LaunchTracker.logAppLaunch(System.currentTimeMillis(), activity.getApplication());
        } catch (Throwable t) {
            ErrorLogger.logError("起動速度ログ送信に失敗しました。");
        }

        try {
            // The fully qualified class name, such as a.b.MainActivity, is the key looked up in
            // the screen name map.
            ScreenNameLogger.logScreenView(activity.getComponentName().getClassName());
        } catch (Throwable t) {
            ErrorLogger.logError("自動スクリーンビュー送信に失敗しました。");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // NOP
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // NOP
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // NOP
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // NOP
    }
}
