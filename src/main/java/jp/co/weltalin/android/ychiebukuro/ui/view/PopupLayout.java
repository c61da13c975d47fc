/*
 * Positions a popup view inside this layout next to an anchor view somewhere among its
 * descendants, then animates it in. show stores the anchor and popup and attaches two observers to
 * the anchor's view tree. A global layout listener recomputes the popup's margins from the
 * anchor's offsets on each layout pass. A pre-draw listener waits until the anchor is visible,
 * then shows the popup once and starts the appear animator. cancelPending detaches both listeners
 * and cancels the animator before a new pair is shown.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import io.reactivex.functions.Action;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;

public class PopupLayout extends FrameLayout {

    View anchorView;

    private View popupView;

    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    private Animator animator;

    public PopupLayout(Context context) {
        super(context);
    }

    public PopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Same as show with a horizontal offset of zero.
     */
    public void showFor(final View anchorView, final View popupView, final Action completionListener) {
        show(anchorView, popupView, completionListener, 0);
    }

    /**
     * 指定したViewに対して{@link PopupLayout}上にpopupViewを表示する
     *
     * @param anchorView 対象View
     * @param popupView ポップアップView
     * @param completionListener 表示後に呼ばれるコールバック
     * @param margin 表示位置の左方向のオフセット
     */
    public void show(final View anchorView, final View popupView, final Action completionListener, final int margin) {
        // Calling again with the same anchor and popup keeps the current listeners and animation
        // instead of restarting them.
        if (anchorView == this.anchorView && popupView == this.popupView) {
            return;
        }

        // Hidden until the pre-draw listener finds the anchor visible, so the popup is not seen at
        // a stale position.
        popupView.setVisibility(View.GONE);

        // 前のアニメーションをキャンセル
        cancelPending();

        this.anchorView = anchorView;
        this.popupView = popupView;

        layoutListener = () -> {
            // アンカービューと一番外側のViewの位置から、表示位置を求める
            // maxDepthを超えて見つからない場合はエラーとする
            View v = anchorView;
            // Walks up from the anchor, adding each view's left and top, which are relative to its
            // parent, until the parent is this layout. With margin 0, an anchor at (10,40) inside
            // a child at (0,100) gives x 10 and y 140; a popup 30 high then gets top margin 110.
            int x = margin;
            int y = 0;
            int dept = 0;
            // Caps the climb at 20 levels; a deeper anchor, or one not under this layout, ends in
            // the error log and the popup keeps its old margins.
            int maxDepth = 20;
            while (dept < maxDepth) {
                x += v.getLeft();
                y += v.getTop();

                // 親のビューが存在しなければループを抜ける
                ViewParent parent = v.getParent();
                if (!(parent instanceof View)) {
                    break;
                }

                v = (View) parent;

                // Layoutに到達したらループを抜ける
                if (v instanceof PopupLayout) {
                    // The cast requires popupView to carry FrameLayout.LayoutParams, that is, to
                    // be laid out as a child of a FrameLayout such as this one.
                    final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) popupView.getLayoutParams();
                    // setLayoutParams asks for another layout pass, which calls this again: only a
                    // new position may ask for one, or the layout passes never end.
                    if (lp.leftMargin == x && lp.topMargin == y - popupView.getHeight()) {
                        return;
                    }
                    // Subtracting the popup's height puts its bottom edge on the anchor's top.
                    lp.setMargins(
                            x, // left
                            y - popupView.getHeight(), // top
                            lp.rightMargin, // right
                            lp.bottomMargin); // bottom
                    popupView.setLayoutParams(lp);
                    return;
                }

                dept += 1;
            }

            DebugLog.logError("PopupLayout", "Target view must be a descendant of this view.");
        };

        // The listener stays attached after it has positioned the popup, so it runs again on later
        // layout passes and follows the anchor if it moves; only cancelPending removes it.
        this.anchorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // view描画前にPopupViewの表示を行う
        preDrawListener = () -> {
            // getLocalVisibleRect returns false while no part of the anchor is visible, so the
            // popup waits until the anchor is drawn in view.
            final boolean isAnchorVisible = anchorView.getLocalVisibleRect(new Rect());
            if (isAnchorVisible) {
                // 描画データの生成はdrawの前に行われる
                // anchorViewが可視化されたのを検出したら、初回描画なのでここでinitialize
                this.anchorView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);

                // The pre-draw listener was removed just above, so showing and animating happen
                // once per show.
                popupView.setVisibility(View.VISIBLE);

                // POP表示時のアニメーションを定義
                animator = AnimatorInflater.loadAnimator(getContext(), R.animator.pop_appear);
                animator.setTarget(popupView);
                animator.start();
                animator.addListener(new PopupLayoutAnimatorListener(this, completionListener));
            }
            // このフレームの処理を実行
            return true;
        };

        this.anchorView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Viewのグローバルレイアウトリスナーを解除する
     *
     * @param view TreeObserverを呼び出すView
     * @param listener Viewのレイアウトが完了すると呼ばれるリスナー
     */
    static void removeLayoutListener(final View view, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * 処理待ちのリスナーとアニメーションを解除する
     */
    private void cancelPending() {
        // Nothing to undo before the first show, and a ViewTreeObserver that is no longer alive
        // throws on removal, so both cases return early.
        if (anchorView == null) return;
        if (!anchorView.getViewTreeObserver().isAlive()) return;
        if (layoutListener != null) {
            removeLayoutListener(anchorView, layoutListener);
        }
        if (preDrawListener != null) {
            anchorView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        if (animator != null) {
            animator.cancel();
        }
    }
}
