/*
 * Runs the AndroidAnnotations binding lifecycle for TabSearchResultFragment. In onCreate the
 * fragment makes its own notifier active, registers as its listener and reads the argument bundle,
 * all before super.onCreate. So searchQuery and category are set by the time the parent runs.
 * onCreateView falls back to app_search_tab_result, onViewCreated triggers onViewChanged, and
 * onDestroyView clears every bound view field. The Builder writes the same argument keys that
 * readArguments reads.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills searchQuery and category from the arguments, binds the tab's views by id, then runs
 * setupViews.
 */
public final class BindingTabSearchResultFragment
        extends TabSearchResultFragment implements HasViews, OnViewChangedListener {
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

    public BindingTabSearchResultFragment() {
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
     * <p>{@link BindingTabSearchResultFragment} のインスタンスを新規に作成するためのビルダー
     * を生成して返します。
     * </p>
     *
     * @return ビルダー
     */
    public static Builder builder() {
        return new Builder();
    }

    
    /**
     * <p>引数をフィールドに読み込みます。
     * </p>
     */
    private void readArguments() {
        // With no arguments both fields stay null, which the parent treats as no query and no
        // category (did 0).
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("status")) {
                String string = arguments.getString("status");
                // この変数のインジェクションはサポートされていません
            }
            if (arguments.containsKey("searchQuery")) {
                // A key present with a null value still sets the field to null.
                this.searchQuery =
                    (String) arguments.getString("searchQuery");
            }
            if (arguments.containsKey("category")) {
                // The cast matches the Serializable stored by Builder.category; any other type
                // under this key would throw ClassCastException.
                this.category =
                    (CategoryBean) arguments.getSerializable("category");
            }
            if (arguments.containsKey("logPrev")) {
                String string = arguments.getString("logPrev");
                // この変数のインジェクションはサポートされていません
            }
            
        }
    }
    
    /**
     * <p>依存関係が必要なクラスをインジェクトします。
     * </p>
     *
     * @param argument FragmentのonCreateに渡された変数
     */
    private void injectDependencies(Bundle argument) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // Registration comes before reading the arguments. Both finish before super.onCreate
        // because onCreate calls this first.
        this.readArguments();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(binder);
        this.injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps other fragments' registrations out of this binder.
        OnViewChangedNotifier.replaceNotifier(previous);
        
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle data) {
        rootView = super.onCreateView(inflater, root, data);
        if (rootView == null) {
            // Used only when the parent's onCreateView returns null; attachToRoot is false, so the
            // caller attaches the view.
            rootView =
                inflater.inflate(R.layout.app_search_tab_result, root, false);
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
        // Clearing these fields matters once the view is gone: the parent's refresh-off action
        // checks swipeRefresh for null before using it.
        recyclerView = null;
        swipeRefresh = null;
        emptyLayout = null;
        emptyText = null;
        footerLayout = null;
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
        // Any id missing from the layout leaves its field null; only footerLayout is checked here.
        recyclerView = (RecyclerView) finder.internalFindViewById(R.id.search_list);
        swipeRefresh = (SwipeRefreshLayout) finder.internalFindViewById(R.id.swipeRefresh);
        emptyLayout = (LinearLayout) finder.internalFindViewById(R.id.empty);
        emptyText = (TextView) finder.internalFindViewById(R.id.emptyText);
        footerLayout = (RelativeLayout) finder.internalFindViewById(R.id.footer);
        if (footerLayout != null) {
            // A tap on the footer opens a full search with the current query and category.
            footerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BindingTabSearchResultFragment.this.openSearch();
                }
            });
        }
        // Must run after every view above is bound: setupViews uses emptyLayout, emptyText,
        // footerLayout and recyclerView without null checks.
        this.setupViews();
    }

    /**
     * <p>{@link BindingTabSearchResultFragment} のインスタンスを新規に
     * 作成するためのビルダーです。
     * </p>
     */
    public static class Builder
            extends org.androidannotations.api.builder.FragmentBuilder<Builder, TabSearchResultFragment> {

        /**
         * <p>{@link BindingTabSearchResultFragment} のインスタンスを新規に作成して返します。
         * </p>
         *
         * @return フラグメントのインスタンス
         */
        public TabSearchResultFragment build() {
            BindingTabSearchResultFragment fragment = new BindingTabSearchResultFragment();
            fragment.setArguments(this.args);
            return fragment;
        }
    
        
        /**
         * <p>検索文をセットします。
         * </p>
         *
         * @param value セットする検索文
         * @return ビルダー
         */
        public Builder searchQuery(String value) {
            // The key must equal the one readArguments checks, or searchQuery stays null.
            this.args.putString("searchQuery", value);
            return this;
        }
        /**
         * <p>カテゴリーをセットします。
         * </p>
         *
         * @param value セットするカテゴリー
         * @return ビルダー
         */
        public Builder category(CategoryBean value) {
            // Stored as a Serializable and read back with getSerializable under the same key.
            this.args.putSerializable("category", value);
            return this;
        }

    }

}
