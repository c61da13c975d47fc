/*
 * Animates scale and alpha together around a pivot point. showAt starts from scale and alpha 0 and
 * grows both to 1, and hideAt shrinks both to 0, each over 300 ms on the view's property animator.
 * The callback runs when the animation ends normally.
 */
package jp.co.weltalin.android.voice.ui.internal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Grows the voice screen out of a point when it opens, and shrinks it back into a point when it
 * closes. Without a point, the centre is used.
 */
public class RevealAnimationLayout extends FrameLayout {
    private static final long DURATION = 300;

    public RevealAnimationLayout(Context context) {
        this(context, null);
    }

    public RevealAnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(AnimationCallback callback) {
        // Uses the current size, so before the first layout the width and height are 0 and the
        // pivot falls on the top-left corner.
        showAt(getWidth() / 2f, getHeight() / 2f, callback);
    }

    public void showAt(float x, float y, AnimationCallback callback) {
        setPivotX(x);
        setPivotY(y);
        setScaleX(0f);
        setScaleY(0f);
        setAlpha(0f);
        // Visibility is switched on only after scale and alpha are zeroed, so no full-size frame
        // appears before the growth starts.
        setVisibility(VISIBLE);
        animateTo(1f, callback);
    }

    public void hide(AnimationCallback callback) {
        hideAt(getWidth() / 2f, getHeight() / 2f, callback);
    }

    public void hideAt(float x, float y, AnimationCallback callback) {
        setPivotX(x);
        setPivotY(y);
        // Visibility is not changed here, so after hiding the layout stays VISIBLE at scale and
        // alpha 0.
        animateTo(0f, callback);
    }

    private void animateTo(float value, AnimationCallback callback) {
        // Cancelling a running animation drops its callback. When show and hide overlap, only the
        // newer call's callback runs, and the new animation starts from the current partial scale
        // and alpha.
        animate().cancel();
        animate().scaleX(value).scaleY(value).alpha(value).setDuration(DURATION).withEndAction(() -> {
            if (callback != null) {
                callback.onAnimationEnd();
            }
        }).start();
    }
}
