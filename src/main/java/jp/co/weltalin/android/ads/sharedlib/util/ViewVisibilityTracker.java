/*
 * Measures what fraction of a view's area lies on screen. updateVisibleRatio returns 0 for a
 * hidden, detached or zero-size view. Otherwise it takes the view's screen position and the
 * window's visible display frame, shrinks that frame by the four padding values, and clips the
 * view against it. When an overlay view is set, the clip uses the overlay's on-screen rectangle
 * intersected with that frame. The result is kept in visibleRatio, clamped to 0 through 1, and
 * passed to the listener only when notification is requested.
 */
package jp.co.weltalin.android.ads.sharedlib.util;

import android.graphics.Rect;
import android.view.View;

/**
 * Viewの表示割合を計算します
 *
 */
public class ViewVisibilityTracker {

    /** 監視対象のView */
    private View view;
    /**
     * Last computed fraction, in the range 0 through 1.
     */
    private float visibleRatio;

    private View overlayView;
    /**
     * Key of the HandlerThreads entry that release quits.
     */
    private String trackerKey;
    /**
     * Insets subtracted from each side of the visible frame before clipping. The values are used
     * as given, in the same units as screen coordinates.
     */
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int paddingLeft;
    private VisibilityListener listener;
    private boolean paused;

    /**
     * ViewVisibilityTracker
     * @param trackerKey 監視キー
     * @param view 監視対象のViewです
     */
    public ViewVisibilityTracker(final String trackerKey, final View view) {
        this.visibleRatio = 0;
        this.paddingTop = 0;
        this.paddingLeft = 0;
        this.paddingBottom = 0;
        this.paddingRight = 0;
        this.listener = null;
        this.overlayView = null;
        this.view = null;
        this.paused = false;
        this.trackerKey = "";
        this.trackerKey = trackerKey;
        this.view = view;
    }

    /**
     * 表示割合を即時に計算して返します（リスナーへの通知は行いません）
     */
    public float getVisibleRatio() {
        // Runs a full measurement on the calling thread with notification off, so the listener is
        // never called from here.
        updateVisibleRatio(false);
        return visibleRatio;
    }

    /**
     * visibilityChecker終了処理
     * 必ず実行してください
     */
    public void release() {
        // Only the entry registered under trackerKey is freed, and a key with no entry is a no-op.
        HandlerThreads.quitThread(this.trackerKey);
    }

    public void setPaddingRight(final int dp) {
        paddingRight = dp;
    }

    public void setPaddingTop(final int dp) {
        paddingTop = dp;
    }

    public void setPaddingLeft(final int dp) {
        paddingLeft = dp;
    }

    /**
     * The view's pixel size and screen position come in, and the share of the view lying inside
     * the overlay region comes out.
     */
    private float computeOverlayRatio(final int widthdp, final int heightdp, final int px, final int py, final Rect screenRect) {
        if(overlayView==null){
            return 0;
        }
        int overlayViewSquareP = overlayView.getWidth()*overlayView.getHeight();
        if(overlayViewSquareP == 0){
            return 0;
        }

        int squareP = widthdp * heightdp;
        if (squareP <= 0) {
            return 0;
        }

        // Visible frame shrunk by the padding. Example: a frame of 0,0,1080,1920 with paddingTop
        // 100 gives 0,100,1080,1920.
        Rect padRect = new Rect(
                screenRect.left + paddingLeft,
                screenRect.top + paddingTop,
                screenRect.right - paddingRight,
                screenRect.bottom - paddingBottom
        );


        int[] loc = new int[2];
        overlayView.getLocationOnScreen(loc);


        int ow = overlayView.getWidth();
        int oh = overlayView.getHeight();

        Rect ort = new Rect(loc[0], loc[1], loc[0]+ow, loc[1]+oh);

        // These values make the region the intersection of the overlay with the padded frame. The
        // left and top edges are the larger of the two, and the right edge works out to the
        // smaller right edge: an overlay right of 900 against a frame right of 1080 gives 180, and
        // 1080-180 = 900.
        float left = Math.max(ort.left, padRect.left);
        float top = Math.max(ort.top, padRect.top);
        float right = ort.right < padRect.right ? padRect.right - ort.right : 0;
        float bottom = ort.bottom < padRect.bottom ? padRect.bottom - ort.bottom : 0;

        Rect overlayLocPadded = new Rect(
                Math.round(left),
                Math.round(top),
                padRect.right - Math.round(right),
                padRect.bottom - Math.round(bottom)
        );

        int overlayWidth = overlayLocPadded.width();
        int overlayHeight = overlayLocPadded.height();
        int offsetX = px - overlayLocPadded.left;
        int offsetY = py - overlayLocPadded.top;

        int oPx1 = clampLength(offsetX, overlayWidth);
        int oPx2 = clampLength(offsetX + widthdp, overlayWidth);
        int oPy1 = clampLength(offsetY, overlayHeight);
        int oPy2 = clampLength(offsetY + heightdp, overlayHeight);
        int lx = oPx2 - oPx1;
        int ly = oPy2 - oPy1;

        // Example: a 100x50 view at offset (80,10) inside a region 150 wide and 40 tall spans x
        // 80..150 = 70 and y 10..40 = 30, so the ratio is 2100/5000 = 0.42.
        int visibleSquareP = lx * ly;
        if (visibleSquareP <= 0) {
            return 0;
        }
        float visibleRatio = (float) visibleSquareP / (float) squareP;

        if (Float.compare(visibleRatio, 0) <= 0) {
            return 0;
        }

        if (Float.compare(visibleRatio, 1) >= 0) {
            return 1;
        }

        return visibleRatio;
    }


    /**
     * Pins a coordinate to 0 through limit. For example, -20 becomes 0, and 180 with a limit of
     * 150 becomes 150.
     */
    private int clampLength(int length, final int limit) {

        if (length < 0) {
            length = 0;
        }

        return Math.min(length, limit);
    }

    public void setOverlayViewPaddingBottom(final int dp) {
        paddingBottom = dp;
    }


    /**
     * 実際の表示状態の更新、listener connect時に通知(イベント発火)します
     */
    private void updateVisibleRatio(boolean notifyListener) {
        //paused時は更新実行しない
        if (paused){
            // Pausing skips both measurement and notification, so the previous ratio stays in
            // place.
            return;
        }
        // Every early return in this method skips the listener, so it hears only ratios from a
        // full measurement. A null view also frees this key's HandlerThreads entry.
        if (view == null) {
            this.release();
            visibleRatio = 0;
            return;
        }

        // GONEの場合はチェック自体を行わない。
        if (view.getVisibility() != View.VISIBLE) {
            visibleRatio = 0;
            return;
        }

        // 親がいない場合はスルー
        if(!ViewUtil.isAttachedToRoot(view)) {
            visibleRatio = 0;
            return;
        }

        float viH = view.getWidth();
        float viV = view.getHeight();

        // Rejecting zero sizes here keeps the area divisions below from dividing by zero.
        if (viH <= 0 || viV <= 0) {
            visibleRatio = 0;
            return;
        }

        int[] screenLoc = new int[2];
        Rect windowVisibleRect = new Rect();
        try {
            view.getLocationOnScreen(screenLoc);
            view.getWindowVisibleDisplayFrame(windowVisibleRect);
        } catch (NullPointerException e) {
            e.printStackTrace();
            visibleRatio = 0;
            return;
        }

        if (this.overlayView != null) {
            visibleRatio = computeOverlayRatio(
                    view.getWidth(),
                    view.getHeight(),
                    screenLoc[0],
                    screenLoc[1],
                    windowVisibleRect
            );
        } else {
            visibleRatio = computeVisibleRatio(
                    view.getWidth(),
                    view.getHeight(),
                    screenLoc[0],
                    screenLoc[1],
                    windowVisibleRect
            );
        }

        // The listener gets the ratio after every full measurement with notification on, even when
        // the value is unchanged.
        if (this.listener != null && notifyListener) {
            listener.onVisibilityChanged(view, visibleRatio);
        }
    }

    /**
     * 画面からはみ出た部分を無視する計算。
     *
     * @param width  Viewの横幅
     * @param height Viewの縦幅
     * @param loc_x  ViewのX座標
     * @param loc_y  ViewのY座標
     * @param rect   表示域のバウンディングボックス
     */
    private float computeVisibleRatio(int width, int height, int loc_x, int loc_y, Rect rect) {
        int squareP = width * height;
        if (squareP <= 0) {
            return 0;
        }

        // lwidth and lheight give the padded frame's size, and offsetX and offsetY the view's
        // position inside it. Example: a frame of 0,0,1080,1920 with no padding and a 200x200 view
        // at (0,1820) spans y 1820..1920 = 100 and x 200, so the ratio is 20000/40000 = 0.5.
        int lwidth = rect.width() - this.paddingLeft - this.paddingRight;
        int lheight = rect.height() - this.paddingBottom - this.paddingTop;
        int offsetX = loc_x - (rect.left + this.paddingLeft);
        int offsetY = loc_y - (rect.top + this.paddingTop);

        int px1 = clampLength(offsetX, lwidth);
        int px2 = clampLength(offsetX + width, lwidth);
        int py1 = clampLength(offsetY, lheight);
        int py2 = clampLength(offsetY + height, lheight);

        int lx = px2 - px1;
        int ly = py2 - py1;

        squareP = lx * ly;
        if (squareP <= 0) {
            return 0;
        }
        float vibleRatio = (float) squareP / (float) (width * height);
        if (Float.compare(vibleRatio, 0) <= 0) {
            return 0;
        }
        if (Float.compare(vibleRatio, 1) >= 0) {
            return 1;
        }
        return vibleRatio;
    }

    /**
     * Receives the view and its latest ratio after each measurement made with notification on.
     */
    public interface VisibilityListener {
        void onVisibilityChanged(View view, float visibleRatio);
    }

}
