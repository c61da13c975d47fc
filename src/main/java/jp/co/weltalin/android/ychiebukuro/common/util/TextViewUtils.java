/*
 * All three methods end in setSelectableBackground, which resolves the theme attribute and sets
 * the drawable it points to as the view's background.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/**
 * Backgrounds that make a view look tappable: the theme's selectableItemBackground, which shows
 * the press feedback (a ripple) over a transparent rest state.
 */
public class TextViewUtils {

    /**
     * Sets the theme's selectable background, so the view shows feedback when pressed.
     */
    public static void setSelectableBackground(Context context, View view) {
        TypedValue outValue = new TypedValue();
        // With resolveRefs true, references are followed, so resourceId holds the final drawable
        // id.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        // Replaces any background the view had, including a highlight colour.
        view.setBackgroundResource(outValue.resourceId);
    }

    /**
     * Gives a view with a click listener its tappable look.
     */
    public static void setClickableStyle(Context context, View view) {
        setSelectableBackground(context, view);
    }

    /**
     * Restores the plain tappable background after a highlight colour, instead of clearing it.
     */
    public static void resetBackground(Context context, View view) {
        setSelectableBackground(context, view);
    }
}
