/*
 * Connects the option dialog's buttons to the handlers in OptionDialogFragmentBase. onCreate swaps
 * in this fragment's notifier so init can register it, and onCreateView keeps the parent's view or
 * inflates option_menu. After onViewCreated the notifier calls onViewChanged, which connects the
 * positive, negative and close views to onPositiveClick, onNegativeClick and closeDialog.
 * onButtonsBound runs last. The fragment reads no arguments; Builder only passes its bundle
 * through.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;


import jp.co.weltalin.android.ychiebukuro.R;

public final class OptionDialogFragment extends OptionDialogFragmentBase implements HasViews, OnViewChangedListener {

    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public OptionDialogFragment() {
    }

    public static OptionDialogFragment.Builder newBuilder() {
        return new OptionDialogFragment.Builder();
    }

    /**
     * Unlike the other generated fragments there is no argument injection; init only registers
     * this fragment with the notifier.
     */
    private void init(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = this.contentView;
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration has to happen while this fragment's notifier is current; the previous one
        // is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates option_menu only when the parent supplies no view.
        if ((contentView = super.onCreateView(inflater, container, savedInstanceState)) == null) {
            contentView = inflater.inflate(R.layout.option_menu, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view makes later internalFindViewById calls return null.
        contentView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the layout lacks that id, and only found views get a
        // listener.
        View positiveView = hasViews.internalFindViewById(R.id.dialog_positive);
        View negativeView = hasViews.internalFindViewById(R.id.dialog_negative);
        View closeView = hasViews.internalFindViewById(R.id.dialog_close);
        if (positiveView != null) {
            positiveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OptionDialogFragment.this.onPositiveClick();
                }
            });
        }
        if (negativeView != null) {
            negativeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OptionDialogFragment.this.onNegativeClick();
                }
            });
        }
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OptionDialogFragment.this.closeDialog();
                }
            });
        }
        // Runs after all three lookups and any listener setup, whether or not each button was
        // found.
        onButtonsBound();
    }

    /**
     * Has no setters of its own, so build attaches only arguments set through the generic
     * FragmentBuilder.
     */
    public static class Builder extends FragmentBuilder<OptionDialogFragment.Builder, OptionDialogFragmentBase> {
        public OptionDialogFragmentBase build() {
            OptionDialogFragment fragment = new OptionDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
