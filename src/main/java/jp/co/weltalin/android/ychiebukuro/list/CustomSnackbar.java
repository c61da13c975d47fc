/*
 * Builds a bottom bar that shows one clickable text row on a white, padding-free background and
 * stays up until it is dismissed. The static make methods walk up from the given view to pick a
 * host layout and inflate the row layout. They then hand the base class a callback that fades the
 * text view in when the bar appears and out when it leaves. setAction writes the text and installs
 * a click handler that runs the caller's listener and then calls dismiss(), which is how a tap
 * closes the bar.
 */
package jp.co.weltalin.android.ychiebukuro.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.ContentViewCallback;

import jp.co.weltalin.android.ychiebukuro.R;

public class CustomSnackbar extends BaseTransientBottomBar<CustomSnackbar> {

    /**
     * Private, so instances come only from make(), which supplies the inflated content and the
     * fade callback.
     */
    private CustomSnackbar(@androidx.annotation.NonNull ViewGroup parent, @androidx.annotation.NonNull View content,
                           @androidx.annotation.NonNull ContentViewCallback contentViewCallback) {
        super(parent, content, contentViewCallback);
    }

    @NonNull
    public static CustomSnackbar make(@NonNull View view, @StringRes int resId,
                                      @Nullable View.OnClickListener listener) {
        // Resolves the string resource with the view's own context and delegates to the
        // CharSequence overload, so both overloads share the same parent search and setup.
        return make(view, view.getContext().getText(resId), listener);
    }

    /**
     * Walks from the view up through its parents. The first CoordinatorLayout is returned at once,
     * as is a FrameLayout with the android.R.id.content id. Any other FrameLayout is kept as a
     * fallback, and each later one replaces it, so the outermost such frame is returned when
     * neither match is found. The result is null if no FrameLayout is on the path.
     */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        do {
            if (view instanceof CoordinatorLayout) {
                // We've found a CoordinatorLayout, use it
                return (ViewGroup) view;
            } else if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    // If we've hit the decor content view, then we didn't find a CoL in the
                    // hierarchy, so use it.
                    return (ViewGroup) view;
                } else {
                    // It's not the content view but we'll use it as our fallback
                    fallback = (ViewGroup) view;
                }
            }

            if (view != null) {
                // Else, we will loop and crawl up the view hierarchy and try to find a parent
                final ViewParent parent = view.getParent();

                // A parent that is not a View, as at the top of the window, ends the loop.
                view = (parent instanceof View) ? (View) parent : null;
            }
        } while (view != null);

        // If we reach here then we didn't find a CoL or a suitable content view so we'll fallback
        return fallback;
    }

    @NonNull
    public static CustomSnackbar make(@NonNull View view, @NonNull CharSequence text,
                                      @Nullable View.OnClickListener listener) {
        ViewGroup parent = findSuitableParent(view);
        // A null parent means no CoordinatorLayout or FrameLayout sits above the view, so there is
        // no layout to attach the bar to.
        if (parent == null) {
            throw new IllegalArgumentException(
                    "No suitable parent found from the given view. " + "Please provide a valid view.");
        }

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false, so the parent only supplies layout params and the base
        // class places the content inside its own bar view.
        final FrameLayout container = (FrameLayout) inflater.inflate(R.layout.view_custom_snackbar, parent, false);
        // Both fade animations and setAction act on this text view with the snackbar_action id.
        final TextView messageView = container.findViewById(R.id.snackbar_action);

        CustomSnackbar snackbar = new CustomSnackbar(parent, container, new ContentViewCallback() {
            @Override
            public void animateContentIn(int delay, int duration) {
                // Alpha is set to 0 first, so every show fades from fully transparent whatever the
                // view's alpha was before.
                messageView.setAlpha(0f);
                ViewPropertyAnimatorCompat animator = ViewCompat.animate(messageView);
                animator.alpha(1F);
                animator.setDuration(duration);
                animator.setStartDelay(delay);
                animator.start();
            }

            @Override
            public void animateContentOut(int delay, int duration) {
                // Alpha is set to 1 first, so the hide always fades from fully opaque.
                messageView.setAlpha(1f);
                ViewPropertyAnimatorCompat animator = ViewCompat.animate(messageView);
                animator.alpha(0F);
                animator.setDuration(duration);
                animator.setStartDelay(delay);
                animator.start();
            }
        });


        // White background and zero padding are applied to the outer bar view, so the inflated
        // layout alone sets the look inside it.
        snackbar.getView().setBackgroundColor(0xFFFFFFFF);
        snackbar.getView().setPadding(0, 0, 0, 0);
        snackbar.setAction(text, listener);
        // An indefinite duration keeps the bar shown until dismiss() runs, for example from the
        // click handler set in setAction.
        snackbar.setDuration(BaseTransientBottomBar.LENGTH_INDEFINITE);
        // Tells the base class not to add the system gesture area's bottom inset to the bar's
        // margin.
        snackbar.setGestureInsetBottomIgnored(true);

        return snackbar;
    }

    @NonNull
    public CustomSnackbar setAction(@NonNull CharSequence actionText, @Nullable View.OnClickListener listener) {
        // The view is looked up on each call, so calling setAction again replaces both the text
        // and the click handler.
        TextView child = getView().findViewById(R.id.snackbar_action);
        child.setText(actionText);
        // listener may be null; dismiss() runs after it on every click either way.
        child.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(view);
            }
            // Now dismiss the Snackbar
            dismiss();
        });

        return this;
    }
}
