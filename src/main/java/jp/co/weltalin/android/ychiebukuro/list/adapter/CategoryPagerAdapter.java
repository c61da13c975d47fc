/*
 * Feeds a ViewPager with one fragment per Interest tab, keeping the categories and fragments lists
 * parallel by index. setCategories rebuilds both from a new list: it reuses the fragment of any
 * Interest already present, matched by equals, creates fragments for the rest, and then notifies
 * the pager. Because getItemPosition returns POSITION_NONE, each notify makes the pager discard
 * its current pages and ask getItem again, so the reordered fragments are picked up. Type codes
 * 15, 3 and 16 choose both the tab key and the fragment kind, and every other type is handled as a
 * custom search tab.
 */
package jp.co.weltalin.android.ychiebukuro.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.bean.Interest;
import jp.co.weltalin.android.ychiebukuro.common.util.feed.HurryQuestionsSource;
import jp.co.weltalin.android.ychiebukuro.common.util.feed.NewlyQuestionsSource;
import jp.co.weltalin.android.ychiebukuro.common.util.feed.RecentQuestionsSource;
import jp.co.weltalin.android.ychiebukuro.fragment.BindingTabSearchResultFragment;
import jp.co.weltalin.android.ychiebukuro.fragment.RecommendFeedFragment;
import jp.co.weltalin.android.ychiebukuro.fragment.TabSearchResultFragment;
import jp.co.weltalin.android.ychiebukuro.model.CategoryModel;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

    private List<Interest> categories;
    private List<Fragment> fragments;

    public CategoryPagerAdapter(FragmentManager fm) {
        // With this behavior only the visible page's fragment is resumed; the other pages stay at
        // most STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        categories = new ArrayList<>();
        fragments = new ArrayList<>();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getLabel();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt instance rather than creating one, so the pager gets the same
        // fragment object for this position until setCategories changes it.
        return fragments.get(position);
    }

    public Interest getCategory(int position) {
        return categories.get(position);
    }

    /**
     * Maps the tab's type to a key: 15 gives "feed", 3 "newly", 16 "hurry", and any other type
     * "custom".
     */
    public String getCategoryKey(int position) {
        if (categories.get(position).getType() == 15) {
            return "feed";
        } else if (categories.get(position).getType() == 3) {
            return "newly";
        } else if (categories.get(position).getType() == 16) {
            return "hurry";
        } else {
            return "custom";
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void setCategories(List<Interest> categories, CategoryModel model) {
        // List equality compares sizes and then each element by equals, in order, so the same
        // interests in the same order skip all work and send no notify.
        if (this.categories.equals(categories)) {
            return;
        }

        List<Fragment> tempFragments = new ArrayList<>();
        int size = fragments.size();
        // First fill, with no old fragments to reuse: one fragment is built for each interest, in
        // order.
        if (size == 0){
            for (int i = 0; i < categories.size(); i++) {
                Interest interest = categories.get(i);
                Fragment fragment = createFragment(interest, model);
                fragments.add(i, fragment);
            }
        } else {
            for (int i = 0; i < categories.size(); i++) {
                Interest interest = categories.get(i);
                // indexOf matches by equals, so an interest that was already shown brings its old
                // fragment to its new place. For example, old [A,B,C] and new [C,A,D] give
                // fragments [fC, fA, new fD], and fB is dropped.
                int index = this.categories.indexOf(interest);
                if (index != -1) {
                    tempFragments.add(i, fragments.get(index));
                } else {
                    Fragment fragment = createFragment(interest, model);
                    tempFragments.add(i, fragment);
                }
            }

            // Cleared and refilled in place, so the same list object is still the one that getItem
            // and getCount read.
            fragments.clear();
            fragments.addAll(tempFragments);
        }

        // Categories are replaced only after the loop, because the loop needs the old order to
        // find each reused fragment's old index.
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    private Fragment createFragment(Interest interest, CategoryModel model) {
        Fragment fragment;
        // Type 15 builds a feed fragment with no query or category; every other type builds a
        // search-result fragment.
        if (interest.getType() == 15) {
            // feed
            RecommendFeedFragment.RecommendFeedFragmentBuilder builder = RecommendFeedFragment.newBuilder();
            fragment = builder.build();
        } else {
            BindingTabSearchResultFragment.Builder builder = BindingTabSearchResultFragment.builder();
            builder.searchQuery(interest.getQuery());
            // The category is loaded by the interest's did and awaited with blockingGet, so the
            // thread running setCategories waits until the load finishes.
            builder.category((CategoryBean) model.loadCategoryById(interest.getDid()).blockingGet());

            TabSearchResultFragment tabSearchResultFragment = builder.build();

            // Among search tabs, type 3 gets the newly source, 16 the hurry source, and any other
            // type the recent source.
            switch (interest.getType()) {
                case 3: // newly
                    tabSearchResultFragment.dataSource = new NewlyQuestionsSource();
                    break;
                case 16: // hurry
                    tabSearchResultFragment.dataSource = new HurryQuestionsSource();
                    break;
                default:
                    tabSearchResultFragment.dataSource = new RecentQuestionsSource();
                    break;
            }

            fragment = tabSearchResultFragment;
        }
        return fragment;
    }

    public View createTabView(Context context, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Returns null when the inflater service is unavailable, so callers have to handle a
        // missing tab view.
        if (inflater == null) return null;
        // Inflated with a null root, so the layout's root params take effect only once the tab is
        // added to a parent.
        View tab = inflater.inflate(R.layout.view_tab_item, null);
        TextView label = (TextView) tab.findViewById(R.id.tab_label);
        label.setText(categories.get(position).getLabel());
        return tab;
    }

}
