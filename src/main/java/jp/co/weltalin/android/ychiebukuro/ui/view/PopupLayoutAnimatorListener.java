/*
 * Animator listener for a PopupLayout. When the animation ends, it detaches the layout's listener
 * from its anchor view, then runs an optional end action unless the animation was cancelled.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.animation.Animator;

import io.reactivex.functions.Action;

import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;

class PopupLayoutAnimatorListener implements Animator.AnimatorListener {
    final PopupLayout layout;
    final Action endAction;

    private boolean cancelled;

    PopupLayoutAnimatorListener(PopupLayout layout, Action endAction) {
        this.layout = layout;
        this.endAction = endAction;
        cancelled = false;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // This runs before the cancel check, because Android calls onAnimationEnd after
        // onAnimationCancel, so the listener is detached on both paths.
        if(layout.anchorView!=null && layout.layoutListener!=null) {
            PopupLayout.removeLayoutListener(layout.anchorView, layout.layoutListener);
        }
        if (cancelled) {
            return;
        }

        if (endAction != null) {
            try {
                endAction.run();
            } catch (Exception e){
                DebugLog.logThrowable(e);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
