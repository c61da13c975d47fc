/*
 * Supplies RequestAnswerDialogBase with its possessingCoin argument and the view-lookup hooks.
 * onCreate runs init before the base onCreate, so possessingCoin is read from the arguments bundle
 * before the base builds the dialog in onCreateDialog. ArgumentsBuilder.possessingCoin stores the
 * value under the key that init reads, and build() attaches that bundle to a new instance.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;


/**
 * 回答リクエストを設定するダイアログ
 */
public final class RequestAnswerDialog extends RequestAnswerDialogBase implements HasViews {

    /**
     * Holds whatever view the base onCreateView returns, which may be null because the content
     * comes from onCreateDialog.
     */
    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public RequestAnswerDialog() {
    }

    /**
     * When there are no arguments or the key is absent, possessingCoin keeps its default of 0.
     */
    private void injectFragmentArguments() {
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("possessingCoin")) {
            possessingCoin = arguments.getLong("possessingCoin");
        }
    }

    private void init(Bundle savedInstanceState) {
        injectFragmentArguments();
    }

    public static RequestAnswerDialog.ArgumentsBuilder builder() {
        return new RequestAnswerDialog.ArgumentsBuilder();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View contentView = this.contentView;
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier while init and the base onCreate run, then puts the
        // previous one back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned view is stored for internalFindViewById and then handed on unchanged.
        return contentView = super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires this dialog's notifier once the view exists; if no listeners were registered,
        // nothing happens.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    public static class ArgumentsBuilder extends FragmentBuilder<RequestAnswerDialog.ArgumentsBuilder, RequestAnswerDialogBase> {
        @Override
        public RequestAnswerDialogBase build() {
            RequestAnswerDialog fragment = new RequestAnswerDialog();
            fragment.setArguments(args);
            return fragment;
        }

        public RequestAnswerDialog.ArgumentsBuilder possessingCoin(long possessingCoin) {
            // The key must match the one injectFragmentArguments reads, or the coin count arrives
            // as 0.
            args.putLong("possessingCoin", possessingCoin);
            return this;
        }
    }
}
