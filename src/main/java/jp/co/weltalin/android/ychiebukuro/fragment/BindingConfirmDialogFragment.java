package jp.co.weltalin.android.ychiebukuro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import j.a.a.b.a_2;
import j.a.a.b.c_2;

import java.util.HashMap;

/**
 * Adds view lookup to the confirm dialog but reads no arguments. The listener must still be set
 * with setListener.
 */
public final class BindingConfirmDialogFragment
        extends ConfirmDialogFragment implements a_2 {
    /**
     * <p>バインダー
     * </p>
     */
    private final c_2 binder = new c_2();

    /**
     * <p>ルートビュー
     * </p>
     */
    private View rootView;

    public BindingConfirmDialogFragment() {
        new HashMap<>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T a(int key) {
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
        c_2 previous = c_2.a(binder);
        this.injectDependencies(savedInstanceState);
        // injectDependencies is empty, so only super.onCreate does work between the two binder
        // calls.
        super.onCreate(savedInstanceState);
        c_2.a(previous);
        
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle data) {
        // Can be null. Unlike the other binding fragments, no fallback layout is inflated, and
        // a(int) then returns null.
        rootView = super.onCreateView(inflater, root, data);
        return rootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binder.a(this);
    }
    
    /**
     * <p>{@link BindingConfirmDialogFragment} のインスタンスを新規に
     * 作成するためのビルダーです。
     * </p>
     */
    public static class Builder
            extends j.a.a.a.c_2<Builder, ConfirmDialogFragment> {

        /**
         * <p>{@link BindingConfirmDialogFragment} のインスタンスを新規に作成して返します。
         * </p>
         *
         * @return フラグメントのインスタンス
         */
        public ConfirmDialogFragment a() {
            // Carries no arguments of its own; any set on the builder are passed through
            // unchanged.
            BindingConfirmDialogFragment fragment = new BindingConfirmDialogFragment();
            fragment.setArguments(this.a);
            return fragment;
        }
    

    }

}
