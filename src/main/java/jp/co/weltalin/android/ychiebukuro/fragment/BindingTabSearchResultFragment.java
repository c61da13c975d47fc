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

import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import j.a.a.b.a_2;
import j.a.a.b.b_2;
import j.a.a.b.c_2;

/**
 * Fills searchQuery and category from the arguments, binds the tab's views by id, then runs
 * getAppModule.
 */
public final class BindingTabSearchResultFragment
        extends TabSearchResultFragment implements a_2, b_2 {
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

    public BindingTabSearchResultFragment() {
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
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("status")) {
                String string = arguments.getString("status");
                // この変数のインジェクションはサポートされていません
            }
            if (arguments.containsKey("searchQuery")) {
                // Filled before super.onCreate, so the parent sees the query and category from its
                // first callback.
                this.searchQuery =
                    (String) arguments.getString("searchQuery");
            }
            if (arguments.containsKey("category")) {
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
        c_2.a((b_2) this);
        // Runs after the call above and before super.onCreate.
        this.readArguments();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        c_2 previous = c_2.a(binder);
        this.injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        c_2.a(previous);
        
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle data) {
        rootView = super.onCreateView(inflater, root, data);
        // With no view from the parent, app_search_tab_result is inflated unattached (false).
        if (rootView == null) {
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
        // The parent checks swipeRefresh for null in its load callback, which can run after this.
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
        binder.a((a_2) this);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void a(a_2 finder) {
        recyclerView = (RecyclerView) finder.a(R.id.search_list);
        swipeRefresh = (SwipeRefreshLayout) finder.a(R.id.swipeRefresh);
        emptyLayout = (LinearLayout) finder.a(R.id.empty);
        emptyText = (TextView) finder.a(R.id.emptyText);
        footerLayout = (RelativeLayout) finder.a(R.id.footer);
        // The footer opens the search screen with the current query and category.
        if (footerLayout != null) {
            footerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BindingTabSearchResultFragment.this.openSearch();
                }
            });
        }
        // Must run after every view above is bound: getAppModule uses emptyLayout, emptyText,
        // footerLayout and recyclerView without null checks.
        this.getAppModule();
    }

    /**
     * <p>{@link BindingTabSearchResultFragment} のインスタンスを新規に
     * 作成するためのビルダーです。
     * </p>
     */
    public static class Builder
            extends j.a.a.a.c_2<Builder, TabSearchResultFragment> {

        /**
         * <p>{@link BindingTabSearchResultFragment} のインスタンスを新規に作成して返します。
         * </p>
         *
         * @return フラグメントのインスタンス
         */
        public TabSearchResultFragment a() {
            BindingTabSearchResultFragment fragment = new BindingTabSearchResultFragment();
            fragment.setArguments(this.a);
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
            // Stored under "searchQuery", the key readArguments reads; "status" and "logPrev" have
            // no setter here.
            this.a.putString("searchQuery", value);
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
            // Stored as Serializable and read back with getSerializable under the same "category"
            // key.
            this.a.putSerializable("category", value);
            return this;
        }

    }

}
