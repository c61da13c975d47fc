/*
 * Binds RateAppDialogBase to its layout and routes its buttons to the base handlers. onCreate
 * installs this instance's OnViewChangedNotifier and registers the dialog as a listener.
 * onCreateView keeps the view the base returns, or inflates the rate-app layout when the base
 * returns null. onViewCreated then fires onViewChanged, which looks up the message view and the
 * four buttons, attaches click listeners, and fills the message. ArgumentsBuilder creates
 * instances with their arguments bundle.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;


import jp.co.weltalin.android.ychiebukuro.R;

public final class RateAppDialog extends RateAppDialogBase implements HasViews, OnViewChangedListener {

    /**
     * Root view used for view lookups; it is null before onCreateView and after onDestroyView.
     */
    private View contentView;
    /**
     * Per-instance notifier, so only this dialog's listeners fire on its own view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public RateAppDialog() {
    }

    /**
     * Entry point for creating the dialog; callers chain setters and then call build().
     */
    public static RateAppDialog.ArgumentsBuilder builder() {
        return new RateAppDialog.ArgumentsBuilder();
    }

    private void init(Bundle savedInstanceState) {
        // registerOnViewChangedListener attaches to whichever notifier is currently installed,
        // which onCreate sets to this instance's notifier before calling here.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Copied to a local so the null check and the lookup use the same reference.
        View contentView = this.contentView;
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this dialog's notifier for the duration of init and the base onCreate, and
        // restores the previous one afterward so later registrations do not land here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigns contentView as part of the test; the layout is inflated only when the base
        // supplies no view, and it is not attached to the container.
        if ((contentView = super.onCreateView(inflater, container, savedInstanceState)) == null) {
            contentView = inflater.inflate(R.layout.layout_rate_app_dialog, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these makes lookups return null once the view is gone, and drops references to
        // the old view.
        contentView = null;
        messageView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base setup so onViewChanged sees the finished view hierarchy.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A button that is missing from the layout is skipped and gets no listener; updateMessage
        // at the end relies on messageView found here.
        messageView = (TextView) hasViews.internalFindViewById(R.id.rate_app_message);
        View recommendButton = hasViews.internalFindViewById(R.id.rate_app_recommend);
        View feedbackButton = hasViews.internalFindViewById(R.id.rate_app_feedback);
        View cancelButton = hasViews.internalFindViewById(R.id.rate_app_cancel);
        View confirmButton = hasViews.internalFindViewById(R.id.rate_app_confirm);
        if (recommendButton != null) {
            recommendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RateAppDialog.this.onRateOnStore();
                }
            });
        }
        if (feedbackButton != null) {
            feedbackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RateAppDialog.this.onFeedback();
                }
            });
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RateAppDialog.this.onCancel();
                }
            });
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RateAppDialog.this.onConfirm();
                }
            });
        }
        // Fills the message text once messageView is bound.
        updateMessage();
    }

    /**
     * Typed to the base class so build() can return it, but it always creates the subclass that
     * wires up the views.
     */
    public static class ArgumentsBuilder extends FragmentBuilder<RateAppDialog.ArgumentsBuilder, RateAppDialogBase> {
        @Override
        public RateAppDialogBase build() {
            RateAppDialog fragment = new RateAppDialog();
            // args holds whatever the chained setters stored; the fragment reads it back through
            // getArguments.
            fragment.setArguments(args);
            return fragment;
        }
    }
}
