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

import j.a.a.b.a_2;
import j.a.a.b.b_2;
import j.a.a.b.c_2;

import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;

/**
 * A QuestionListFragment that reads its settings from arguments and binds its views once they are
 * created.
 */
public final class ProfileListFragment extends QuestionListFragment implements a_2, b_2 {

    private View rootView;
    private final c_2 viewChangedNotifier = new c_2();

    public ProfileListFragment() {
        new HashMap<>();
    }

    public static Builder builder() {
        return new Builder();
    }

    // 引数 Bundle の値をフィールドへ設定する
    private void injectArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Only keys that are present overwrite a field. An absent key leaves the field
            // unchanged, so a missing sort falls back to the defaults in setupViews.
            if (arguments.containsKey("status")) {
                status = arguments.getString("status");
            }
            if (arguments.containsKey("searchQuery")) {
                searchQuery = arguments.getString("searchQuery");
            }
            if (arguments.containsKey("category")) {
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
        c_2.a((b_2) this);
        // Arguments are read in onCreate, before any view exists.
        injectArguments();
    }

    @Override
    public <T extends View> T a(int id) {
        View view = rootView;
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 通知先を差し替えてから初期化し、終わったら元に戻す
        c_2 previousNotifier = c_2.a(viewChangedNotifier);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        c_2.a(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Falls back to fragment_question_list when the superclass supplies no view.
            rootView = inflater.inflate(R.layout.fragment_question_list, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // View fields are cleared here. The posted spinner listener and the refresh finally action
        // in QuestionListFragment check for null because of this.
        sortLayout = null;
        sortSpinner = null;
        sortDivider = null;
        swipeRefreshLayout = null;
        listView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewChangedNotifier.a((a_2) this);
    }

    @Override
    public void a(a_2 hasViews) {
        // All view fields are assigned before setupViews runs, because it uses the spinner,
        // divider and list directly.
        sortLayout = (LinearLayout) hasViews.a(R.id.header_sort_layout);
        sortSpinner = (Spinner) hasViews.a(R.id.sort_spinner);
        sortDivider = hasViews.a(R.id.header_sort_layout_divider_bottom);
        swipeRefreshLayout = (SwipeRefreshLayout) hasViews.a(R.id.swipe_refresh_layout);
        ListView list = (ListView) hasViews.a(R.id.question_list);
        listView = list;
        if (list != null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ProfileListFragment.this.openQuestion(position);
                }
            });
        }
        // Runs on every view creation: a new footer and adapter go onto the new ListView and a
        // fetch starts.
        setupViews();
    }

    /**
     * Key names must match the ones read in injectArguments.
     */
    public static class Builder extends j.a.a.a.c_2<Builder, QuestionListFragment> {
        public QuestionListFragment a() {
            ProfileListFragment fragment = new ProfileListFragment();
            fragment.setArguments(a);
            return fragment;
        }

        public Builder nickname(String nickname) {
            a.putString("nickname", nickname);
            return this;
        }

        public Builder searchQuery(String searchQuery) {
            a.putString("searchQuery", searchQuery);
            return this;
        }

        public Builder sort(String sort) {
            a.putString("sort", sort);
            return this;
        }

        public Builder status(String status) {
            a.putString("status", status);
            return this;
        }

        public Builder target(String target) {
            a.putString("target", target);
            return this;
        }

        public Builder category(CategoryBean category) {
            a.putSerializable("category", category);
            return this;
        }

        public Builder logPrev(String logPrev) {
            a.putString("logPrev", logPrev);
            return this;
        }
    }

}
