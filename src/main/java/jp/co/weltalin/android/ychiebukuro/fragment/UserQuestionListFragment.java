/*
 * Supplies MyQuestionListFragment with its nickname argument and its views. In onCreate, with its
 * own notifier in place, init registers this fragment and reads "nickname". onCreateView keeps the
 * parent's view or inflates user_question_list. After onViewCreated the notifier calls
 * onViewChanged, which finds the root, refresh, list and empty-state views, connects row taps to
 * onItemClick and then runs setupViews. onDestroyView clears those fields, and the null checks in
 * refresh and loadFavorites rely on that.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;


import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.ui.view.MultiChildSwipeRefreshLayout;

public final class UserQuestionListFragment extends MyQuestionListFragment implements HasViews, OnViewChangedListener {

    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public UserQuestionListFragment() {
    }

    public static UserQuestionListFragment.Builder newBuilder() {
        return new UserQuestionListFragment.Builder();
    }

    /**
     * Without a "nickname" key the field stays null and is passed as is to loadFirstPage and
     * loadNextPage.
     */
    private void injectArguments() {
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("nickname")) {
            nickname = arguments.getString("nickname");
        }
    }

    /**
     * Both steps finish before super.onCreate, so nickname is set before the parent's onCreate
     * runs.
     */
    private void init(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        injectArguments();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = this.contentView;
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only during init and super.onCreate, and the
        // previous one is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // user_question_list is inflated only when the parent returns no view.
        if ((contentView = super.onCreateView(inflater, container, savedInstanceState)) == null) {
            contentView = inflater.inflate(R.layout.user_question_list, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        // Clearing these makes pending refresh and favorites callbacks find swipeRefresh or
        // scrollView null and skip their view work after destroy.
        rootLayout = null;
        swipeRefresh = null;
        listView = null;
        scrollView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The lookups search contentView; a missing id leaves its field null.
        rootLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.list_root_layout);
        swipeRefresh = (MultiChildSwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_refresh_layout);
        listView = (ListView) hasViews.internalFindViewById(R.id.user_question_list_view);
        scrollView = (ScrollView) hasViews.internalFindViewById(R.id.question_scroll);
        AdapterView list = this.listView;
        if (list != null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position may be the footer. onItemClick drops out-of-range positions.
                    UserQuestionListFragment.this.onItemClick(position);
                }
            });
        }
        // Runs last because setupViews uses swipeRefresh and listView without null checks.
        setupViews();
    }

    /**
     * build is typed as MyQuestionListFragment, so callers hold the parent type.
     */
    public static class Builder extends FragmentBuilder<UserQuestionListFragment.Builder, MyQuestionListFragment> {
        public MyQuestionListFragment build() {
            UserQuestionListFragment fragment = new UserQuestionListFragment();
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Stored under the same "nickname" key that injectArguments reads back.
         */
        public UserQuestionListFragment.Builder setNickname(String nickname) {
            args.putString("nickname", nickname);
            return this;
        }
    }
}
