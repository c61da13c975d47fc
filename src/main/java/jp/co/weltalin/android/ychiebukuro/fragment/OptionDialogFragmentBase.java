/*
 * Gives option dialogs their shared behaviour: a window with no title bar, and positive and
 * negative actions that each run an optional callback and then dismiss. Subclasses call
 * onPositiveClick, onNegativeClick or closeDialog from their own views, and callers install
 * callbacks through the two setters. The listeners are plain fields, not arguments, so a fragment
 * the framework recreates has none until they are set again.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

/**
 * A base dialog with positive, negative and close actions. Subclasses bind their views to these
 * handlers.
 */
public class OptionDialogFragmentBase extends DialogFragment {

    /**
     * Both listeners may be null, and then an action only dismisses.
     */
    private OnPositiveListener positiveListener;
    private OnNegativeListener negativeListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is requested here, before the dialog gets its content, which
        // requestFeature requires.
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    /**
     * A hook for subclasses, run after the buttons are wired. It is empty here.
     */
    void onButtonsBound() {
    }

    /**
     * The listener runs before dismiss. With no listener set, the dialog still closes.
     */
    void onPositiveClick() {
        if (positiveListener != null) {
            positiveListener.onClick();
        }
        dismiss();
    }

    /**
     * Works like onPositiveClick: the negative callback runs first, then the dialog closes.
     */
    void onNegativeClick() {
        if (negativeListener != null) {
            negativeListener.onClick();
        }
        dismiss();
    }

    /**
     * Closes without calling either listener.
     */
    void closeDialog() {
        dismiss();
    }

    public void setOnPositiveListener(OnPositiveListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    /**
     * A later call replaces the earlier listener; null clears it.
     */
    public void setOnNegativeListener(OnNegativeListener onNegativeListener) {
        this.negativeListener = onNegativeListener;
    }

    public interface OnNegativeListener {
        void onClick();
    }

    public interface OnPositiveListener {
        void onClick();
    }
}
