/*
 * Gives CategoryListBaseFragment its arguments and views the AndroidAnnotations way. onCreate
 * injects the category and popup arguments, onCreateView inflates fragment_category_list unless
 * the superclass already made a view, and onViewCreated fires the notifier that calls
 * onViewChanged. onViewChanged binds the list, forwards taps to openCategory and calls
 * setupCategoryList. contentView is the shared state: internalFindViewById searches it, and
 * onDestroyView clears it along with listView. Instances come from builder(), whose keys match
 * those injectFragmentArguments reads.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;


import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;

public final class SearchCategoryListFragment extends CategoryListBaseFragment implements HasViews, OnViewChangedListener {

    /**
     * Holds the inflated root from onCreateView to onDestroyView and is null outside that span.
     */
    private View contentView;
    /**
     * Each instance has its own notifier, so listeners registered during this fragment's onCreate
     * are told only about this fragment's view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public SearchCategoryListFragment() {
    }

    public static ArgumentsBuilder builder() {
        return new ArgumentsBuilder();
    }

    /**
     * Only keys that are present are read; with no arguments bundle at all, both fields keep their
     * defaults.
     */
    private void injectFragmentArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("category")) {
                // Without this argument, category stays null and setupCategoryList throws on first
                // use.
                category = (CategoryBean) arguments.getSerializable("category");
            }
            if (arguments.containsKey("popup")) {
                // Popup defaults to false when the argument is absent.
                popup = arguments.getBoolean("popup");
            }
        }
    }

    private void init(Bundle savedInstanceState) {
        // Registration happens while onCreate has this instance's notifier swapped in, so
        // onViewChanged is called from onViewCreated.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView every lookup returns null.
        View contentView = this.contentView;
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are injected before super.onCreate, and the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the old notifier means later registrations by other objects no longer land on
        // this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment layout is inflated only when the superclass returns no view.
        if ((contentView = super.onCreateView(inflater, container, savedInstanceState)) == null) {
            // attachToRoot is false because the fragment's container adds the returned view
            // itself.
            contentView = inflater.inflate(R.layout.fragment_category_list, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, internalFindViewById returns null until a new view is created.
        contentView = null;
        // The list reference is dropped with the view and bound again in onViewChanged.
        listView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass has seen the view; this is the point where onViewChanged binds
        // listView and calls setupCategoryList.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout lacks this list, listView stays null, and setupCategoryList still
        // dereferences it.
        ListView view = (ListView) hasViews.internalFindViewById(R.id.category_child_list);
        listView = view;
        // Taps are wired only when the list exists, but setupCategoryList is called either way.
        if (view != null) {
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    // The raw position, including the header at 0, is passed on. openCategory
                    // subtracts the header.
                    SearchCategoryListFragment.this.openCategory(position);
                }
            });
        }
        // This runs on every view creation, so the category callback and page tracking repeat
        // whenever the view is recreated.
        setupCategoryList();
    }

    /**
     * build() is typed to the base class, so callers get a CategoryListBaseFragment.
     */
    public static class ArgumentsBuilder extends FragmentBuilder<ArgumentsBuilder, CategoryListBaseFragment> {
        @Override
        public CategoryListBaseFragment build() {
            // The bundle filled by withCategory and withPopup becomes the arguments that onCreate
            // injects, so the keys here must stay equal to the ones read there.
            SearchCategoryListFragment fragment = new SearchCategoryListFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public ArgumentsBuilder withCategory(CategoryBean category) {
            // The category travels as a Serializable, so onCreate gets a deserialized bean rather
            // than the caller's object whenever the bundle is serialized.
            args.putSerializable("category", category);
            return this;
        }

        public ArgumentsBuilder withPopup(boolean popup) {
            args.putBoolean("popup", popup);
            return this;
        }
    }
}
