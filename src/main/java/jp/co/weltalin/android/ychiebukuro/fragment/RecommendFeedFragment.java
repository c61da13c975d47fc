/*
 * Concrete recommended-feed fragment that inflates the feed layout and fills the three view fields
 * of RecommendFeedBaseFragment. onCreate makes viewBinder the current notifier while this fragment
 * registers, and onViewCreated fires it. onViewChanged then looks up the views and calls
 * getChiebukuroApp to set up the list. onDestroyView nulls the view fields.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;


import jp.co.weltalin.android.ychiebukuro.R;

public final class RecommendFeedFragment extends RecommendFeedBaseFragment implements HasViews, OnViewChangedListener {

    public RecommendFeedFragment() {
    }

    public static RecommendFeedFragmentBuilder newBuilder() {
        return new RecommendFeedFragmentBuilder();
    }

    private android.view.View rootView;

    @Override
    public <T extends android.view.View> T internalFindViewById(int resId) {
        // Returns null outside the span between onCreateView storing rootView and onDestroyView
        // clearing it.
        return rootView == null ? null : (T) rootView.findViewById(resId);
    }

    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    /**
     * Registers with whichever notifier is current, which onCreate has just made viewBinder.
     */
    private void injectDependencies(android.os.Bundle savedInstanceState) { 
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // viewBinder is current only around injectDependencies and super.onCreate, and the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousViewBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewBinder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is used when it is non-null; otherwise fragment_top_recommend is
        // inflated without being attached to container.
        if ((this.rootView = super.onCreateView(inflater, container, savedInstanceState)) == null) {
            this.rootView = inflater.inflate(R.layout.fragment_top_recommend, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.rootView = null;
        // Clearing refreshLayout is what makes the finally action in loadPage skip its view
        // updates after destruction.
        this.refreshLayout = null;
        this.recyclerView = null;
        this.progressBar = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewBinder.notifyViewChanged((HasViews) this);
    }

    /**
     * Adds no arguments of its own; build returns a RecommendFeedFragment typed as the base class.
     */
    public static class RecommendFeedFragmentBuilder extends org.androidannotations.api.builder.FragmentBuilder<RecommendFeedFragmentBuilder, RecommendFeedBaseFragment> {

        public RecommendFeedBaseFragment build() {
            RecommendFeedFragment fragment = new RecommendFeedFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * getChiebukuroApp runs after all three fields are assigned, since it uses each of them
     * without null checks.
     */
    @Override
    public void onViewChanged(HasViews finder) {
        this.refreshLayout = (SwipeRefreshLayout) finder.internalFindViewById(R.id.pullToRefresh);
        this.recyclerView = (RecyclerView) finder.internalFindViewById(R.id.recyclerView);
        this.progressBar = (ProgressBar) finder.internalFindViewById(R.id.loadingProgress);
        getChiebukuroApp();
    }

}
