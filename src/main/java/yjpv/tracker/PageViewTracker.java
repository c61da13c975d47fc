/*
 * Singleton entry point that sends page-view and no-page-view events. A send first passes an
 * optional throttle, which drops calls made within 5000 ms of the last accepted throttled call. It
 * then posts to the main thread, which calls the listener's onStart, loads the stored value and
 * creates a fresh BCookieSync. Last, it starts a TrackingTask on a new thread. The cookie getter
 * and sync methods act on the syncer made by the latest send; before the first send they return
 * null or do nothing.
 */
package yjpv.tracker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import yjpv.util.BCookieSync;
import yjpv.util.Logger;
import pageview.util.TrackingTask;
import pageview.util.ValueStore;

public class PageViewTracker {

    private static PageViewTracker instance;

    /**
     * -1 makes the first throttled call always due, because now minus -1 exceeds 5000.
     */
    private long lastSyncTime = -1;
    private BCookieSync cookieSyncer;
    private PageViewListener listener;
    private ValueStore storedValue = new ValueStore();

    private PageViewTracker() {
    }

    private void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    private void sendTracking(final Context context, final String siteID, final String target, final String category, final String id, final boolean isThrottle, final boolean loggerEnabled) {

        if (!shouldSend(isThrottle)) {
            return;
        }
        Logger.setEnabled(loggerEnabled);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }

                storedValue.load(context);
                // A new syncer replaces the old one on every send, so getBCookie, syncCookie and
                // stopSync see only the latest.
                cookieSyncer = new BCookieSync();

                // The listener is captured when the post runs, so a setListener call made after
                // that does not reach this task.
                new Thread(new TrackingTask(context,siteID,target, category, id, loggerEnabled, cookieSyncer, storedValue, listener)).start();
            }
        });

    }

    /**
     * 計測用サーバへ送信可能か.
     *
     * @param isThrottle 前回計測からのインターバルように制限をかける場合はtrue
     *
     * @return 送信OKならtrue
     */
    private boolean shouldSend(boolean isThrottle) {
        // チェックなしでOK
        if (!isThrottle) {
            // Unthrottled calls neither check nor update lastSyncTime, so they never delay a later
            // throttled call.
            return true;
        }

        // 計測インターバルの経過が必要
        if (!isSyncDue()) {
            return false;
        }

        // パスのときは終了
        setLastSyncTime(now());

        return true;

    }

    /**
     * Synchronized so that concurrent first calls still create one instance.
     */
    public static synchronized PageViewTracker getInstance() {
        if (PageViewTracker.instance == null) {
            PageViewTracker.instance = new PageViewTracker();
        }
        return PageViewTracker.instance;
    }

    private long getLastSyncTime() {
        return lastSyncTime;
    }


    private long now() {
        return System.currentTimeMillis();
    }

    private boolean isSyncDue() {
        final long seconds = (now() - getLastSyncTime());

        // The difference is in milliseconds: last sync at 10000 and now 15000 gives 5000, which is
        // not due; at 15001 it is.
        return seconds > 5000;
    }

    public String getBCookie() {
        if (this.cookieSyncer == null) {
            return null;
        }

        return cookieSyncer.getBCookie();
    }

    /**
     * Cookieを同期する.
     * */
    public void syncCookie(Context context) {
        if (cookieSyncer == null) {
            return;
        }
        cookieSyncer.startSync(context);
    }

    /**
     * PV計測
     * @param id 計測対象ID
     * @param isThrottle インターバル制限(5秒)をかける場合はtrue
     * @param loggerEnabled "YJPvLibrary"のタグでログを残すにはtrue。
     *
     * */
    public void trackPageView(Context context, String subID, String id, boolean isThrottle, boolean loggerEnabled) {
        sendTracking(context, "YOUR_SITE_ID","pv", subID, id, isThrottle, loggerEnabled);

    }

    public void trackNoPageView(Context context, String id,  boolean loggerEnabled){
        // The given id goes into the category slot, the id slot gets null, and these sends are
        // never throttled.
        sendTracking(context, "YOUR_SITE_ID", "nopv", id, null, false, loggerEnabled);
    }

    public void setListener(PageViewListener listener) {
        this.listener = listener;
    }

    public void setStoredValue(String storedValue){
        if(this.storedValue == null)
        {
            return;
        }

        this.storedValue.setValue(storedValue);

    }

    public String getStoredValue()
    {
        if (this.storedValue == null){
            return null;
        }

        return this.storedValue.getValue();
    }

    public void stopSync(Context context){
        if(cookieSyncer == null){
            return;
        }

        cookieSyncer.stopSyncManager();
    }

    /**
     * Reads the persisted value directly from preferences, so it works before any send has created
     * a syncer.
     */
    public String readStoredCookie(Context context){

        return BCookieSync.loadBCookie(context);
    }

}
