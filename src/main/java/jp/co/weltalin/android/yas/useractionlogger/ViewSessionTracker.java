/*
 * Follows one screen. The constructor fixes the session fields. withSession merges them into each
 * page-view, search and end-of-screen log before it goes to ActionQueue. A ViewabilityTracker
 * accumulates how long and how far the root view was visible. trackViews is called repeatedly with
 * the area given by setVisibleRect, and endAllViews reports the totals once. An optional overlay
 * TextView, handled on the main thread, echoes the kind of the latest log.
 */
package jp.co.weltalin.android.yas.useractionlogger;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 表示中の1画面について、ページビュー・検索ログに画面とセッションの情報を添えてActionQueueへ渡し、
 * 画面の可視状態を追跡して画面終了時に記録する。
 */
class ViewSessionTracker {

    private final ActionQueue actionQueue;
    private final View rootView;
    /**
     * Entries with null values are kept here but skipped when merged into a log.
     */
    private final Map<String, Object> sessionParams = new HashMap<String, Object>();
    private final ViewabilityTracker pageTracker = new ViewabilityTracker();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until setVisibleRect is called; before then trackViews does nothing.
     */
    private Rect visibleRect;
    private TextView debugView;

    ViewSessionTracker(ActionQueue actionQueue, View rootView, String sessionId, String pageId, String sectionName,
                       String appId, String appType, String packageName, String versionName) {
        this.actionQueue = actionQueue;
        this.rootView = rootView;
        sessionParams.put("session_id", sessionId);
        sessionParams.put("page_id", pageId);
        sessionParams.put("section_name", sectionName);
        sessionParams.put("app_id", appId);
        sessionParams.put("app_type", appType);
        sessionParams.put("package_name", packageName);
        sessionParams.put("app_version", versionName);
    }

    void setVisibleRect(Rect rect) {
        this.visibleRect = rect;
    }

    void sendPageviewLog(Map<String, Object> params, String pageName, boolean isQuery) {
        // The name goes to the tracker that endAllViews reads back, so the end-of-screen log
        // carries the latest page view's name, even a null one.
        pageTracker.setPageName(pageName);
        Map<String, Object> log = withSession(params);
        // A null name leaves any page_name already in params untouched. A non-null one overrides
        // it, unlike the session fields, which never override caller keys.
        if (pageName != null) {
            log.put("page_name", pageName);
        }
        if (isQuery) {
            log.put("is_query", true);
        }
        actionQueue.recordPageView(log);
        showDebugText("pageview " + (pageName == null ? "" : pageName));
    }

    void sendSearchLog(Map<String, Object> params) {
        actionQueue.recordSearch(withSession(params));
        showDebugText("search");
    }

    /**
     * 画面のルートビューの可視範囲を更新する。定期タスクから呼ばれる。
     */
    void trackViews() {
        if (rootView == null || visibleRect == null) {
            return;
        }
        Rect viewRect = new Rect();
        long now = System.currentTimeMillis();
        // getGlobalVisibleRect returns false when no part of the root view is on screen. The
        // viewport then keeps its previous value, but updateVisibility still runs with the current
        // time.
        if (rootView.getGlobalVisibleRect(viewRect)) {
            // A copy of visibleRect is passed, so later changes on either side do not reach the
            // other.
            pageTracker.updateViewport(viewRect, new Rect(visibleRect));
        }
        pageTracker.updateVisibility(now);
        // Tracking is switched on whenever visiblePercent is zero or more.
        pageTracker.setTracking(pageTracker.visiblePercent >= 0);
    }

    /**
     * 画面の追跡を終え、可視時間とスクロール率を記録する。
     */
    void endAllViews() {
        // Reports at most once. It returns without logging if the tracker is already finished or
        // its enterTime is still 0.
        if (pageTracker.finished || pageTracker.enterTime == 0L) {
            return;
        }
        // The timer is paused and the tracker marked finished before its totals are copied into
        // the log.
        pageTracker.pauseVisibleTimer(System.currentTimeMillis());
        pageTracker.setFinished(true);
        Map<String, Object> log = withSession(pageTracker.extraParams);
        log.put("page_name", pageTracker.getPageName());
        log.put("enter_time", pageTracker.enterTime);
        log.put("visible_duration", pageTracker.visibleDuration);
        log.put("scroll_percent", pageTracker.scrollPercent);
        actionQueue.recordUnclassifiedScreen(log);
        pageTracker.setReported(true);
    }

    private Map<String, Object> withSession(Map<String, Object> params) {
        // The caller's map is copied and never changed. Session values fill only keys the caller
        // left out; for example, a caller's page_id wins over the session's.
        Map<String, Object> log = new HashMap<String, Object>(params);
        for (Map.Entry<String, Object> e : sessionParams.entrySet()) {
            if (e.getValue() != null && !log.containsKey(e.getKey())) {
                log.put(e.getKey(), e.getValue());
            }
        }
        return log;
    }

    void showDebugView(final Context context) {
        // Posted to the main looper because views and WindowManager are used on the UI thread. The
        // null check runs there too, so repeated calls add only one overlay.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (debugView != null) {
                    return;
                }
                TextView view = new TextView(context);
                view.setBackgroundColor(0xCC000000);
                view.setTextColor(0xFFFFFFFF);
                // The window type depends on the API level: TYPE_APPLICATION_OVERLAY from Android
                // O, TYPE_PHONE before it. Both need the draw-over-other-apps permission, and the
                // flags keep the overlay from taking focus or touches.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view, lp);
                debugView = view;
            }
        });
    }

    private void showDebugText(final String text) {
        // Texts are dropped while no overlay exists. Because showDebugView adds it asynchronously,
        // logs sent right after that call may not appear.
        if (debugView == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread, since removeDebugView may have cleared the
                // field after this was posted.
                if (debugView != null) {
                    debugView.setText(text);
                }
            }
        });
    }

    void removeDebugView() {
        final TextView view = debugView;
        // The field is cleared before removal, so setText tasks still pending skip the removed
        // view.
        debugView = null;
        if (view != null) {
            ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(view);
        }
    }
}
