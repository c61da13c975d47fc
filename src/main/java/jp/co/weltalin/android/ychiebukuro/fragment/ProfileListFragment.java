/*
 * Concrete question-list fragment that fills QuestionListFragment's fields from its argument
 * bundle and binds its views before the list is set up. The Builder writes the keys "status",
 * "searchQuery", "category", "nickname", "target", "sort" and "logPrev", and injectArguments reads
 * the same keys back. onCreate registers the listener and injects the arguments before the
 * superclass runs. onCreateView keeps the root view, onViewCreated fires onViewChanged, and that
 * method binds the views and then calls setupViews. onDestroyView clears every bound view
 * reference.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;


import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;

public final class ProfileListFragment extends QuestionListFragment implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public ProfileListFragment() {
    }

    public static Builder builder() {
        return new Builder();
    }

    // 引数 Bundle の値をフィールドへ設定する
    private void injectArguments() {
        // Keys must match the Builder's names exactly. A missing key leaves the field at its
        // current value, which is null for a fresh instance.
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("status")) {
                status = arguments.getString("status");
            }
            if (arguments.containsKey("searchQuery")) {
                searchQuery = arguments.getString("searchQuery");
            }
            if (arguments.containsKey("category")) {
                // "category" is stored as a Serializable and cast back, so it must hold a
                // CategoryBean.
                category = (CategoryBean) arguments.getSerializable("category");
            }
            if (arguments.containsKey("nickname")) {
                nickname = arguments.getString("nickname");
            }
            if (arguments.containsKey("target")) {
                target = arguments.getString("target");
            }
            if (arguments.containsKey("sort")) {
                sort = arguments.getString("sort");
            }
            if (arguments.containsKey("logPrev")) {
                logPrev = arguments.getString("logPrev");
            }
        }
    }

    private void init(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // Arguments are injected in onCreate before super.onCreate, so status, sort and the other
        // fields are set before setupViews reads them.
        injectArguments();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = rootView;
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 通知先を差し替えてから初期化し、終わったら元に戻す
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        // init must run while this fragment's notifier is installed so the listener registers with
        // it. The previous notifier is restored afterwards.
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Fallback layout used when the superclass returns no view; the ids bound in
            // onViewChanged come from it.
            rootView = inflater.inflate(R.layout.fragment_question_list, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // Clears the view references so the destroyed views can be released. The spinner runnable
        // posted in setupSortSpinner checks sortSpinner for null for this reason.
        sortLayout = null;
        sortSpinner = null;
        sortDivider = null;
        swipeRefreshLayout = null;
        listView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewChangedNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These fields must be set before setupViews, which uses sortSpinner, sortDivider and
        // listView without null checks.
        sortLayout = (LinearLayout) hasViews.internalFindViewById(R.id.header_sort_layout);
        sortSpinner = (Spinner) hasViews.internalFindViewById(R.id.sort_spinner);
        sortDivider = hasViews.internalFindViewById(R.id.header_sort_layout_divider_bottom);
        swipeRefreshLayout = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_refresh_layout);
        ListView list = (ListView) hasViews.internalFindViewById(R.id.question_list);
        listView = list;
        if (list != null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The raw list position is passed on; openQuestion ignores positions outside
                    // the loaded items.
                    ProfileListFragment.this.openQuestion(position);
                }
            });
        }
        // Runs after every bound field is set, and it starts the first fetch.
        setupViews();
    }

    /**
     * Each setter stores a value under the key injectArguments reads. `build()` attaches the
     * bundle to a new ProfileListFragment.
     */
    public static class Builder extends org.androidannotations.api.builder.FragmentBuilder<Builder, QuestionListFragment> {
        public QuestionListFragment build() {
            ProfileListFragment fragment = new ProfileListFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public Builder nickname(String nickname) {
            args.putString("nickname", nickname);
            return this;
        }

        public Builder searchQuery(String searchQuery) {
            args.putString("searchQuery", searchQuery);
            return this;
        }

        public Builder sort(String sort) {
            args.putString("sort", sort);
            return this;
        }

        public Builder status(String status) {
            args.putString("status", status);
            return this;
        }

        public Builder target(String target) {
            args.putString("target", target);
            return this;
        }

        /**
         * Stored with putSerializable, to match the getSerializable read in injectArguments.
         */
        public Builder category(CategoryBean category) {
            args.putSerializable("category", category);
            return this;
        }

        public Builder logPrev(String logPrev) {
            args.putString("logPrev", logPrev);
            return this;
        }
    }

}
