/*
 * Binds MessageDialogFragment's views through the AndroidAnnotations notifier. onCreate makes its
 * own binder active, registers this fragment with it, then calls super.onCreate. onCreateView
 * supplies app_dialogfragment_layout when the parent returns no view. After onViewCreated fires
 * the binder, onViewChanged finds the body text and two buttons. It wires the URL button to
 * openUrl and the close button to close, then fills the body from the arguments.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;


import jp.co.weltalin.android.ychiebukuro.R;

public final class BindingMessageDialogFragment
        extends MessageDialogFragment implements HasViews, OnViewChangedListener  {
    /**
     * <p>バインダー
     * </p>
     */
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

    /**
     * <p>ルートビュー
     * </p>
     */
    private View rootView;

    public BindingMessageDialogFragment() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int key) {
        if (rootView == null) {
            return null;
        }
        return (T) rootView.findViewById(key);
    }

    /**
     * <p>依存関係が必要なクラスをインジェクトします。
     * </p>
     *
     * @param argument FragmentのonCreateに渡された変数
     */
    private void injectDependencies(Bundle argument) {
        // Goes into whichever notifier is active, which onCreate has just set to binder, so
        // onViewCreated reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }
    
    /**
     * <p>{@link BindingMessageDialogFragment} のインスタンスを新規に作成するためのビルダー
     * を生成して返します。
     * </p>
     *
     * @return ビルダー
     */
    public static Builder builder() {
        return new Builder();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(binder);
        this.injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
        
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle data) {
        rootView = super.onCreateView(inflater, root, data);
        // Inflated with attachToRoot false; the returned view becomes the dialog's content.
        if (rootView == null) {
            rootView =
                inflater.inflate(R.layout.app_dialogfragment_layout, root, false);
        }
        return rootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // bodyView belongs to the destroyed hierarchy, and clearing it keeps bindBody from
        // reaching an old view.
        bodyView = null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binder.notifyViewChanged((HasViews) this);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewChanged(HasViews finder) {
        // bindBody dereferences bodyView with no check, so the layout must contain R.id.body; both
        // buttons are optional.
        bodyView = (TextView) finder.internalFindViewById(R.id.body);
        View urlButton =
            (View) finder.internalFindViewById(R.id.url_button);
        View closeButton =
            (View) finder.internalFindViewById(R.id.close_button);
        if (urlButton != null) {
            urlButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BindingMessageDialogFragment.this.openUrl();
                }
            });
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BindingMessageDialogFragment.this.close();
                }
            });
        }
        // Must follow the lookup above because bindBody writes into bodyView.
        this.bindBody();
    }

    /**
     * <p>{@link BindingMessageDialogFragment} のインスタンスを新規に
     * 作成するためのビルダーです。
     * </p>
     */
    public static class Builder
            extends org.androidannotations.api.builder.FragmentBuilder<Builder, MessageDialogFragment> {

        /**
         * <p>{@link BindingMessageDialogFragment} のインスタンスを新規に作成して返します。
         * </p>
         *
         * @return フラグメントのインスタンス
         */
        public MessageDialogFragment build() {
            // The arguments must carry "body" and "url", which bindBody and openUrl read. This
            // Builder defines no setters for them.
            BindingMessageDialogFragment fragment = new BindingMessageDialogFragment();
            fragment.setArguments(this.args);
            return fragment;
        }
    

    }

}
