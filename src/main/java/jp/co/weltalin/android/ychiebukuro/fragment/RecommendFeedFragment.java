package jp.co.weltalin.android.ychiebukuro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import j.a.a.b.a_2;
import j.a.a.b.b_2;
import j.a.a.b.c_2;

import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.R;

/**
 * Concrete fragment that inflates the feed layout, binds its views into the base class fields and
 * then runs setup.
 */
public final class RecommendFeedFragment extends RecommendFeedBaseFragment implements a_2, b_2 {

    public RecommendFeedFragment() {
        new HashMap();
    }

    public static RecommendFeedFragmentBuilder newBuilder() {
        return new RecommendFeedFragmentBuilder();
    }

    private android.view.View rootView;

    @Override
    public <T extends android.view.View> T a(int resId) {
        return rootView == null ? null : (T) rootView.findViewById(resId);
    }

    private final c_2 viewBinder = new c_2();

    private void injectDependencies(android.os.Bundle savedInstanceState) { 
        c_2.a((b_2) this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned here is restored after super.onCreate, so the swap covers only this
        // fragment's creation.
        c_2 previousViewBinder = c_2.a(viewBinder);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        c_2.a(previousViewBinder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The feed layout is inflated only when the superclass supplies no view.
        if ((this.rootView = super.onCreateView(inflater, container, savedInstanceState)) == null) {
            this.rootView = inflater.inflate(R.layout.fragment_top_recommend, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clearing refreshLayout makes a late finally action in the base class return early
        // instead of touching a destroyed view.
        super.onDestroyView();
        this.rootView = null;
        this.refreshLayout = null;
        this.recyclerView = null;
        this.progressBar = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewBinder.a((a_2) this);
    }

    public static class RecommendFeedFragmentBuilder extends j.a.a.a.c_2<RecommendFeedFragmentBuilder, RecommendFeedBaseFragment> {

        /**
         * The fragment receives the builder's argument bundle.
         */
        public RecommendFeedBaseFragment a() {
            RecommendFeedFragment fragment = new RecommendFeedFragment();
            fragment.setArguments(a);
            return fragment;
        }
    }

    @Override
    public void a(a_2 finder) {
        // All three views are bound before getChiebukuroApp, which uses each of them at once.
        this.refreshLayout = (SwipeRefreshLayout) finder.a(R.id.pullToRefresh);
        this.recyclerView = (RecyclerView) finder.a(R.id.recyclerView);
        this.progressBar = (ProgressBar) finder.a(R.id.loadingProgress);
        getChiebukuroApp();
    }

}
