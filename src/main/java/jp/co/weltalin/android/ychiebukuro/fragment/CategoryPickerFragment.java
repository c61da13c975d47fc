/*
 * Builds a category picker from arguments and puts its root category list on screen once its view
 * exists. onCreate swaps in this fragment's notifier while init reads the "did" and
 * "hideCommunicateCategory" arguments into the inherited fields. onCreateView keeps the view from
 * super or inflates fragment_category_picker. onViewCreated then fires the notifier, and its
 * onViewChanged calls showRootCategory. Builder writes the same argument keys that injectArguments
 * reads.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;


public final class CategoryPickerFragment extends CategoryContainerFragment implements HasViews, OnViewChangedListener {

    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public CategoryPickerFragment() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * A missing key leaves the field at its Java default: 0 for dataId, false for
     * hideCommunicateCategory.
     */
    private void injectArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("did")) {
                dataId = arguments.getLong("did");
            }
            if (arguments.containsKey("hideCommunicateCategory")) {
                hideCommunicateCategory = arguments.getBoolean("hideCommunicateCategory");
            }
        }
    }

    private void init(Bundle savedInstanceState) {
        injectArguments();
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = this.contentView;
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener attaches to whichever notifier is current, so this
        // notifier must be swapped in before init runs. It is put back afterwards so other
        // fragments created later register on their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        // Arguments are copied into the fields before super.onCreate, so the parent sees them
        // already set.
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins when it returns one; the layout is inflated only when it returns
        // null.
        if ((contentView = super.onCreateView(inflater, container, savedInstanceState)) == null) {
            contentView = inflater.inflate(R.layout.fragment_category_picker, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the view is gone, internalFindViewById returns null instead of searching a
        // destroyed view.
        contentView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs each time onViewCreated fires, because the notifier calls it from there.
        showRootCategory();
    }

    /**
     * build returns the parent type, so callers reach only CategoryContainerFragment members
     * without a cast.
     */
    public static class Builder extends FragmentBuilder<Builder, CategoryContainerFragment> {
        public CategoryContainerFragment build() {
            CategoryPickerFragment fragment = new CategoryPickerFragment();
            fragment.setArguments(args);
            return fragment;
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
