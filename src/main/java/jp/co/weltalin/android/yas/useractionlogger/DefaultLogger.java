/*
 * Drives tracking from Activity lifecycle events. The first started activity creates a session id
 * and a single-thread scheduler that runs periodicTask every 100 ms; the last stopped one shuts
 * the scheduler down and flushes the ActionQueue. Resume builds a fresh ViewSessionTracker for the
 * resumed activity's content view, and pause ends its views and flushes. Search and page events
 * are copied and replayed on the scheduler thread, so they run in order with the periodic checks.
 * initialize must come first: it creates the ActionQueue, registers the lifecycle callbacks and
 * reads the debug options.
 */
package jp.co.weltalin.android.yas.useractionlogger;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Concrete implementation of {@link LoggerBackend}. This logger is used on API level 15+.
 */
class DefaultLogger implements LoggerBackend {

    /**
     * Created in initialize and shared by periodicTask, onPaused, onStopped and each
     * ViewSessionTracker.
     */
    private ActionQueue actionQueue;
    /**
     * Replaced on every resume and set to null when the last activity stops; read from the
     * scheduler thread.
     */
    private ViewSessionTracker viewTracker;
    /**
     * Regenerated each time the started-activity count rises from zero, so one session spans a
     * period during which any activity is started.
     */
    private String sessionId = "";

    private Context context;

    /**
     * Present only while at least one activity is started: null before the first onStarted and
     * after the last onStopped.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Number of activities between onStarted and onStopped; it cannot go below zero because
     * onStopped ignores calls at zero.
     */
    private int activityCount = 0;
    private boolean initialized = false;
    /**
     * Cleared on the calling thread at pause and set on the scheduler thread at the end of a
     * resume task.
     */
    private boolean viewActive = false;       // フォアグラウンドでのみ可視トラッキングを実行
    /**
     * pageId, sectionName, appId and appType are read when a resume task builds its tracker, so
     * changes to them take effect from the next resume.
     */
    private String pageId = null;
    private String sectionName = null;
    private String appId = null;
    private String appType = "app";
    private String packageName = "";
    private String versionName = "";

    // 100ミリ秒ごとに可視判定を行い、必要に応じてログを送信する
    private final Runnable periodicTask = new Runnable() {

        @Override
        public void run() {
            // Runs on the scheduler thread, which repeats it every 100 ms until onStopped shuts the
            // scheduler down.
            try {
                // Views are checked only after initialize and between a finished resume task and
                // the next pause; the flush check runs either way. Every throwable is caught
                // because a periodic task that throws is never run again by the scheduler.
                if (viewTracker != null &&
                    initialized && viewActive) {
                    viewTracker.trackViews();
                }
                if (actionQueue != null) {
                    actionQueue.flushIfNeeded();
                }
            } catch (Throwable tr) {
                LogUtil.logException(tr);
            }
        }
    };

    @Override
    public void setAppType(String appType) {
        if (appType != null) {
            this.appType = appType;
        }
    }

    @Override
    public void onPaused(Activity activity) {
        // Cleared right away on the calling thread so the periodic task stops checking views
        // before the queued end task runs.
        viewActive = false;
        // Submitted to the same single thread as periodicTask, so ending the views and flushing
        // cannot overlap a view check.
        scheduler.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    viewTracker.endAllViews();
                    actionQueue.flush();
                } catch (Throwable tr) {
                    LogUtil.logException(tr);
                }
            }
        });
        viewTracker.removeDebugView();
    }

    @Override
    public void onResumed(Activity activity) {
        // The content view and the display size are read here on the calling thread; only the
        // tracker construction moves to the scheduler.
        final View view = activity.findViewById(android.R.id.content);

        final Rect rect = new Rect();
        activity.getWindowManager().getDefaultDisplay().getRectSize(rect);

        scheduler.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    // Captures sessionId, pageId, sectionName and appType as they are when this
                    // task runs, not when onResumed was called.
                    viewTracker = new ViewSessionTracker(actionQueue, view, sessionId, pageId, sectionName, appId, appType, packageName, versionName);
                    viewTracker.setVisibleRect(rect);
                    // The debug overlay is shown only when it is enabled and, from Android M on,
                    // only if the app may draw overlays.
                    if (getDebugUiEnabled() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context))) {
                        viewTracker.showDebugView(context);
                    }
                    // Set only after the tracker is built and configured; if any earlier step
                    // throws, viewActive keeps its previous value.
                    viewActive = true;
                } catch (Throwable tr) {
                    LogUtil.logException(tr);
                }
            }
        });
    }

    /**
     * Returns the version name of the app.
     *
     * @param context context
     */
    private String getVersionName(Context context) {
        // Returns null for a null context, a missing PackageManager or PackageInfo, a null version
        // name, or a package that cannot be found.
        if (context == null) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return null;
            }
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            if (info == null) {
                return null;
            }
            String versionName = info.versionName;
            if (versionName == null) {
                return null;
            }
            return versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            LogUtil.logException(nnfe);
            return null;
        }
    }

    @Override
    public void onStarted(Activity activity) {
        // Only the step up from zero started activities begins a new session and scheduler;
        // periodicTask first runs 100 ms later, and each later run starts 100 ms after the
        // previous one ends.
        if (activityCount == 0) {
            sessionId = LogUtil.generateUuid();

            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleWithFixedDelay(periodicTask, 100, 100, TimeUnit.MILLISECONDS);
        }
        activityCount++;
    }

    @Override
    public void onStopped(Activity activity) {
        // An unmatched stop is ignored, which keeps the count from going negative.
        if (activityCount == 0) {
            return;
        }
        activityCount--;
        if (activityCount == 0) {
            // The last stop drops the tracker, shuts the scheduler down so it accepts no new tasks
            // and periodicTask stops repeating, and then flushes the queue on the calling thread.
            viewTracker = null;
            scheduler.shutdown();
            scheduler = null;

            actionQueue.flush();
        }
    }

    @Override
    public void initialize(Context context, String token, Properties extras) {
        // context must be an Application because it is cast for callback registration; any other
        // Context makes the cast throw before initialized is set.
        this.context = context;
        this.packageName = getPackageName(context);
        this.versionName = getVersionName(this.context);
        actionQueue = new ActionQueue(this.context, token);

        ((Application)context).registerActivityLifecycleCallbacks(new ActivityLifecycleListener());

        initialized = true;

        if (extras == null) {
            return;
        }
        // Options are read only when extras is non-null. CONFIG_DEBUG_UI must be exactly "true";
        // CONFIG_DEBUG_CONSOLE "logcheck" sets level 10 and "debug" sets level 20, while any other
        // value leaves the level unchanged.
        if (extras.getProperty("CONFIG_DEBUG_UI", "false").equals("true")) {
            setDebugUiEnabled(true);
        }
        String consoleOption = extras.getProperty("CONFIG_DEBUG_CONSOLE", "false");
        if (consoleOption.equals("logcheck")) {
            setLogLevel(10);
        } else if (consoleOption.equals("debug")) {
            setLogLevel(20);
        }
    }

    /**
     * Send Search Log
     */
    @Override
    public void sendEvent(Map<String, Object> params) {
        // Null or empty params are dropped. The copy goes, as a search log, to whichever tracker
        // is current when the task runs, and the scheduler must already exist, so an activity must
        // have been started.
        if (params ==null || params.size() == 0) {
            return;
        }
        // 呼び出し元がparamsを変更しても影響しないよう、別スレッドに渡す前にコピーしておく
        final Map<String, Object> searchParams = new HashMap<String, Object>();
        searchParams.putAll(params);
        scheduler.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    viewTracker.sendSearchLog(searchParams);
                } catch (Throwable tr) {
                    LogUtil.logException(tr);
                }
            }
        });
    }

    /**
     * セクション名を設定する。
     *
     * @param sectionName セクション名
     */
    @Override
    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    /**
     * ページIDを設定する。
     *
     * @param pageId ページID
     */
    @Override
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * アプリ内のページを記録する。
     *
     * @param params   記録するデータのあるユーザアクションパラメータ
     * @param pageName ページ名
     */
    @Override
    public void sendPageEvent(Map<String, Object> params, String pageName, boolean isQuery) {
        // Only null is rejected here; an empty map still goes to the tracker, unlike in sendEvent.
        if (params == null) {
            return;
        }
        // 呼び出し元がparamsを変更しても影響しないよう、別スレッドに渡す前にコピーしておく
        final Map<String, Object> pageviewParams = new HashMap<String, Object>();
        pageviewParams.putAll(params);
        // pageName and isQuery are captured along with the copy and reach sendPageviewLog on the
        // scheduler thread, after any task queued earlier.
        scheduler.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    viewTracker.sendPageviewLog(pageviewParams, pageName, isQuery);
                } catch (Throwable tr) {
                    LogUtil.logException(tr);
                }
            }
        });
    }

    private String getPackageName(Context context) {
        if (context == null) {
            return null;
        }
        return context.getPackageName();
    }

    /**
     * Static, so shared by every instance and read by ActionQueue and LogUtil. Both default to off
     * (false and 0), which keeps all LogUtil output silent until initialize raises the level.
     */
    private static boolean debugUiEnabled;
    static boolean getDebugUiEnabled() {
        return debugUiEnabled;
    }
    static void setDebugUiEnabled(boolean enabled){
        debugUiEnabled = enabled;
    }
    private static int logLevel;
    static int getLogLevel() {
        return logLevel;
    }
    static void setLogLevel(int level){
        logLevel = level;
    }
}
