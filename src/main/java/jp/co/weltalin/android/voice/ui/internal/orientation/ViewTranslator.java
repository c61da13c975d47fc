/*
 * Reserves trailing space after a view by setting its end margin to the given distance.
 */
package jp.co.weltalin.android.voice.ui.internal.orientation;

import android.view.View;
import android.view.ViewGroup;

/**
 * Leaves room after a view, along the row it sits in, for the distance its slide-in animation
 * travels.
 */
public class ViewTranslator {
    private ViewTranslator() {
    }

    public static void apply(View view, int distance) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Views whose layout params carry no margins are left unchanged. The params are set again
        // so the parent lays the view out with the new margin.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMarginEnd(distance);
            view.setLayoutParams(params);
        }
    }
}
