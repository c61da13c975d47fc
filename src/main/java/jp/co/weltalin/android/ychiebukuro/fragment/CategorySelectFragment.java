/*
 * Turns builder arguments into the fields of CategorySelectBaseFragment and connects that base
 * class to the views of select_category_list. In onCreate, with its own notifier in place, init
 * registers this fragment and copies "category", "did" and "hideCommunicateCategory". That happens
 * before super.onCreate, so the base sees the values. After onViewCreated the notifier calls
 * onViewChanged, which finds the progress bar, list, empty view and retry button. It then connects
 * retry to retryLoad and row taps to onCategoryClick and calls setupAdapter last. onDestroyView
 * clears those view fields again.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;


import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;

/**
 * Reads the builder arguments and binds views for CategorySelectBaseFragment through the
 * androidannotations notifier.
 */
public final class CategorySelectFragment extends CategorySelectBaseFragment implements HasViews, OnViewChangedListener {

    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public CategorySelectFragment() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Each key is read only if present, so a missing one leaves the inherited field as it was.
     * CategoryContainerFragment.showRootCategory sets neither "category" nor "did".
     */
    private void injectArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("category")) {
                category = (CategoryBean) arguments.getSerializable("category");
            }
            if (arguments.containsKey("did")) {
                dataId = arguments.getLong("did");
            }
            if (arguments.containsKey("hideCommunicateCategory")) {
                hideCommunicateCategory = arguments.getBoolean("hideCommunicateCategory");
            }
        }
    }

    /**
     * Registration and argument injection both finish before super.onCreate, so their order
     * relative to each other does not affect the base class.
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
        // The notifier swap makes the registration in init land on this fragment's own notifier,
        // and the earlier notifier is restored after onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited view is used if super supplies one; only a null result inflates
        // select_category_list.
        if ((contentView = super.onCreateView(inflater, container, savedInstanceState)) == null) {
            contentView = inflater.inflate(R.layout.select_category_list, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        // The four view fields are cleared along with contentView, so nothing keeps a destroyed
        // view alive. They are looked up again in onViewChanged when a new view is created.
        progressBar = null;
        listView = null;
        emptyView = null;
        retryButton = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup searches contentView and yields null for an id missing from the layout. The
        // listener setup below checks for that.
        progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.progress);
        listView = (ListView) hasViews.internalFindViewById(R.id.select_category_list_view);
        emptyView = (TextView) hasViews.internalFindViewById(R.id.emptyView);
        Button button = (Button) hasViews.internalFindViewById(R.id.reload);
        retryButton = button;
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategorySelectFragment.this.retryLoad();
                }
            });
        }
        // The list is read back from the field just set, so a layout without
        // select_category_list_view skips item clicks entirely.
        AdapterView list = this.listView;
        if (list != null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the adapter position is forwarded; the row id is ignored.
                    CategorySelectFragment.this.onCategoryClick(position);
                }
            });
        }
        // Called after all views and listeners are in place, so setupAdapter can use listView and
        // the other fields.
        setupAdapter();
    }

    /**
     * Used by CategoryContainerFragment for every level it pushes; build is typed as the base so
     * the caller sets only builder arguments.
     */
    public static class Builder extends FragmentBuilder<Builder, CategorySelectBaseFragment> {
        public CategorySelectBaseFragment build() {
            CategorySelectFragment fragment = new CategorySelectFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public Builder setCategory(CategoryBean category) {
            args.putSerializable("category", category);
            return this;
        }

        public Builder setDataId(long dataId) {
            args.putLong("did", dataId);
            return this;
        }

        public Builder setHideCommunicateCategory(boolean hideCommunicateCategory) {
            args.putBoolean("hideCommunicateCategory", hideCommunicateCategory);
            return this;
        }
    }
}
