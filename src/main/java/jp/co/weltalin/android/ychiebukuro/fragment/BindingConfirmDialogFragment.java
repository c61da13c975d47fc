/*
 * Wraps ConfirmDialogFragment in the AndroidAnnotations view-binding cycle. onCreate makes its own
 * OnViewChangedNotifier the active one around super.onCreate and then puts the previous one back.
 * onCreateView keeps the root view that internalFindViewById searches, and onViewCreated fires the
 * binder. The nested Builder creates this subclass with the builder's argument bundle, typed as
 * the parent class.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;


public final class BindingConfirmDialogFragment
        extends ConfirmDialogFragment implements HasViews {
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

    public BindingConfirmDialogFragment() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int key) {
        // No root view exists before onCreateView or after onDestroyView, so every lookup then
        // returns null.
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
    }
    
    /**
     * <p>{@link BindingConfirmDialogFragment} のインスタンスを新規に作成するためのビルダー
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
        // Listeners registered while this binder is active, including during super.onCreate,
        // attach to it. Restoring the previous notifier afterwards keeps later registrations
        // elsewhere out of this binder.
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
        // Can be null. Unlike the other binding fragments, no fallback layout is inflated, and
        // internalFindViewById(int) then returns null.
        rootView = super.onCreateView(inflater, root, data);
        return rootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the destroyed hierarchy so that later lookups return null.
        rootView = null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies any listener that attached to binder during onCreate; this class registers none
        // itself.
        binder.notifyViewChanged(this);
    }
    
    /**
     * <p>{@link BindingConfirmDialogFragment} のインスタンスを新規に
     * 作成するためのビルダーです。
     * </p>
     */
    public static class Builder
            extends org.androidannotations.api.builder.FragmentBuilder<Builder, ConfirmDialogFragment> {

        /**
         * <p>{@link BindingConfirmDialogFragment} のインスタンスを新規に作成して返します。
         * </p>
         *
         * @return フラグメントのインスタンス
         */
        public ConfirmDialogFragment build() {
            // Callers get ConfirmDialogFragment as the static type, and setListener is available
            // on it.
            BindingConfirmDialogFragment fragment = new BindingConfirmDialogFragment();
            fragment.setArguments(this.args);
            return fragment;
        }
    

    }

}
