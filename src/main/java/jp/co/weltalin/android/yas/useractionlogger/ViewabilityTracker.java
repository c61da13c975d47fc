/*
 * Keeps viewability state for one element. updateViewport clips the element's rectangle to the
 * screen and derives the visible and scroll percentages; updateVisibility then turns those
 * percentages into timing, summing visibleDuration while the element covers at least half the
 * screen. pauseVisibleTimer closes an open half-visible interval when the element is hidden. The
 * reported, ready, finished, suspended and tracking flags are only stored here; callers decide
 * when to change them.
 */
package jp.co.weltalin.android.yas.useractionlogger;

import android.graphics.Rect;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 1つの表示要素について、画面に対する表示率、スクロール率、
 * 画面の50%以上を占めていた時間を記録する。
 */
class ViewabilityTracker {

    /**
     * Stays empty unless setPageName receives a non-empty name; null or empty names never
     * overwrite it.
     */
    private String pageName = "";

    // 最初のインプレッション時間
    long enterTime = 0L;

    // 視認エリア
    private Rect viewRect;
    private Rect screenRect;
    /**
     * -1 means no viewport has been measured yet; visiblePercent also goes back to -1 whenever the
     * element lies fully off screen.
     */
    int scrollPercent = -1;
    /**
     * Milliseconds at 50% or more of the screen, summed over closed intervals only; an interval
     * that is still open is not yet included.
     */
    int visibleDuration = 0;
    int visiblePercent = -1;

    Map<String, Object> extraParams = new HashMap<String, Object>();
    boolean reported = false;
    boolean ready = false;
    boolean finished = false;

    boolean viewportChanged = false;          // updateViewport後、updateVisibilityで反映されるまでtrue

    /**
     * Whether the node currently covers at least 50% of the screen.
     */
    private boolean overHalfVisible = false;

    /**
     * Start time of the current at-least-50% interval, or 0 when none is open.
     */
    private long halfVisibleSince = 0L;

    /**
     * -1 means unset; once set, both values only widen as updateViewport sees new extents.
     */
    private int minTop = -1;   // 画面のtopを0とする、インプレッション可能部分の一番上の座標
    private int maxBottom = -1;// 画面のtopを0とする、インプレッション可能部分の一番下の座標

    /**
     * Whether the viewability tracking process for this node has started.
     */
    boolean tracking = false;

    boolean suspended = false;

    /**
     * Time that this node was hidden
     */
    long hiddenSince = 0;

    void setPageName(String pageName) {
        if (!TextUtils.isEmpty(pageName)) {
            this.pageName = pageName;
        }
    }

    /**
     * Stops the visible timer and records the time the node was hidden.
     *
     * @param now Current time
     */
    void pauseVisibleTimer(long now) {
        // Does nothing until tracking is on. Example: half-visible since 1000 and paused at 3500
        // adds 2500 to visibleDuration and closes the interval; hiddenSince becomes 3500 whether
        // or not an interval was open.
        if (!this.tracking) {
            return;
        }
        if (this.halfVisibleSince != 0) {
            this.visibleDuration += now - this.halfVisibleSince;
            this.halfVisibleSince = 0;
            this.overHalfVisible = false;
        }

        this.hiddenSince = now;
    }

    void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    void setFinished(boolean finished) {
        this.finished = finished;
    }

    void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    String getPageName() {
        return pageName;
    }

    void addExtraParams(Map<String, Object> params) {
        // Keys added later overwrite earlier ones with the same name.
        this.extraParams.putAll(params);
    }

    void updateViewport(Rect viewRect, Rect screenRect) {
        if (viewRect == null || screenRect == null) {
            return;
        }
        // Stores the caller's Rect objects; when the two overlap, intersect below overwrites
        // viewRect with that overlap, so the caller's rectangle changes too.
        this.viewRect = viewRect;
        this.screenRect = screenRect;

        if (this.viewRect.intersect(this.screenRect)) {
            float screenArea = this.screenRect.width() * this.screenRect.height();
            // Example: a 1080x1920 screen (2,073,600 px) and a 1080x960 overlap (1,036,800 px)
            // give 0.5, so 50. The pixel product is computed as an int before it is divided by the
            // float area.
            this.visiblePercent = (int)((this.viewRect.width() * this.viewRect.height() / screenArea) * 100);
        } else {
            this.visiblePercent = -1;
        }

        // scroll率
        if (this.minTop < 0 || this.viewRect.top - this.screenRect.top < this.minTop) {
            this.minTop = this.viewRect.top - this.screenRect.top;
        }
        if (this.maxBottom < 0 || this.maxBottom < this.viewRect.bottom - this.screenRect.top) {
            this.maxBottom = this.viewRect.bottom - this.screenRect.top;
        }
        this.scrollPercent = (int)(((this.maxBottom - this.minTop) / (float)this.screenRect.height()) * 100);
        // Capped at 100 because the measured span can exceed the screen height.
        if (this.scrollPercent > 100) {
            this.scrollPercent = 100;
        }

        // Marks a fresh measurement; updateVisibility clears it.
        this.viewportChanged = true;
    }

    void setReported(boolean reported) {
        this.reported = reported;
    }

    /**
     * Update visibility based on the class data and time now
     *
     * @param now Current time
     */
    void updateVisibility(long now) {
        // Any on-screen measurement clears hiddenSince. While tracking is off, each on-screen call
        // moves enterTime to now, so it holds the last such time before the caller turns tracking
        // on; while tracking, an off-screen call sets hiddenSince.
        if (this.hiddenSince != 0 && this.visiblePercent >= 0) {
            this.hiddenSince = 0;
        }
        if (!this.tracking && this.visiblePercent >= 0) {
            this.enterTime = now;
        }
        if (this.tracking && this.visiblePercent < 0) {
            this.hiddenSince = now;
        }
        // Example: visiblePercent reaches 60 at 1000, so an interval opens; it falls to 40 at
        // 3500, which adds 2500 ms to visibleDuration and closes the interval.
        if (!this.overHalfVisible && this.visiblePercent >= 50) {
            this.halfVisibleSince = now;
            this.overHalfVisible = true;
        }
        if (this.overHalfVisible && this.halfVisibleSince != 0 && this.visiblePercent < 50) {
            this.visibleDuration += now - this.halfVisibleSince;
            this.halfVisibleSince = 0;
            this.overHalfVisible = false;
        }

        // reset viewport dirty flag
        this.viewportChanged = false;
    }

    void setReady(boolean ready) {
        this.ready = ready;
    }
}
