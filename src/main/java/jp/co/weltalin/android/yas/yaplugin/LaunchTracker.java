/*
 * Sends the app launch log once per process and records the first launch on disk. logAppLaunch
 * runs the application setup, then, for each registered logger whose config enables app launch,
 * sends the launch with the stored start time, the resume time and whether this is the first
 * launch. Whether it is the first launch depends on first-launch.json: a missing file, or one
 * without a firstLaunch object, counts as first, and the file is then written. getCallbacks hands
 * out the shared lifecycle listener that drives logAppLaunch.
 */
package jp.co.weltalin.android.yas.yaplugin;

import android.app.Application;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アプリ起動に関するロガークラス。
 *
 */
class LaunchTracker {
    /**
     * Stays 0 unless setStartTime is called before the launch is logged.
     */
    private static long startTime;
    /**
     * Set only after the logger loop finishes, so an exception in the loop leaves it false and the
     * next resume tries again.
     */
    private static boolean logged;

    private static volatile ActivityLifecycleListener callbacks;

    /**
     * アプリの起動時間を保存する。
     * @param time 起動時間
     */
    static void setStartTime(long time) {
        startTime = time;
    }

    private static void saveFirstLaunchInfo(Context context) {
        try {
            JSONObject firstLaunch = new JSONObject();

            // The timestamp is stored in whole seconds; for example, 1500 ms becomes 1.
            firstLaunch.put("ts", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
            firstLaunch.put("osver", android.os.Build.VERSION.RELEASE);
            firstLaunch.put("appver", DeviceInfo.getAppVersion(context));

            JSONObject json = new JSONObject();
            json.put("firstLaunch", firstLaunch);

            // A JSONException leaves the file unwritten, so the next check treats the launch as
            // first again.
            JsonFileStore.writeJson(context, "first-launch.json", json);
        } catch (JSONException e) {
            ErrorLogger.logWarning("初回起動情報が正しいJSON形式ではありません。");
            ErrorLogger.logError(e);
        }
    }

    /**
     * アプリの起動ログを送信する。
     * @param timeStamp 起動時間
     * @param application Applicationインスタンス
     */
    static void logAppLaunch(long timeStamp, Application application) {
        if (logged) {
            return;
        }

        // Setup runs before the logger map is read.
        ApplicationSetup.setup(application);

        Boolean firstLaunch = null;
        // Loggers whose config is null, because the settings had no auto_logging, are skipped.
        for (Map.Entry<Logger, AutoLoggingConfig> loggers : LoggerManager.getLoggers().entrySet()) {
            if (loggers.getValue() != null && loggers.getValue().isAppLaunch()) {
                // Evaluated once, for the first logger with app launch enabled; every such logger
                // gets the same result.
                if (firstLaunch == null) {
                    firstLaunch = writeFirstLaunchIfNeeded(application.getApplicationContext());
                }
                loggers.getKey().sendAppLaunch(
                        firstLaunch,
                        startTime, timeStamp);
            }
        }
        logged = true;
    }

    /**
     * Lazily creates a single listener. The check and the assignment are not locked together, so
     * two threads calling at once can each create one.
     */
    static ActivityLifecycleListener getCallbacks() {
        if (callbacks == null) {
            callbacks = new ActivityLifecycleListener();
        }

        return callbacks;
    }

    private static boolean writeFirstLaunchIfNeeded(Context context) {
        if (JsonFileStore.exists(context, "first-launch.json")) {
            JSONObject json = JsonFileStore.readJson(context, "first-launch.json");

            //Data does not have firstLaunch object
            if (json != null && !json.has("firstLaunch")) {
                saveFirstLaunchInfo(context);
                return true;
            }
            // Reached when the file already has firstLaunch, or when readJson gives null. Both are
            // treated as not a first launch.
            return false;
        } else {
            saveFirstLaunchInfo(context);
            return true;
        }
    }
}
