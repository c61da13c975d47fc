/*
 * Supplies a pager with one fragment per entry in a list of label and factory pairs; titles, count
 * and fragments are all read from that same list by position.
 */
package jp.co.weltalin.android.ychiebukuro.list.adapter;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;
import java.util.concurrent.Callable;

import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import lombok.AllArgsConstructor;
import lombok.Value;

public class ViewPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private final List<PagerContent> pages;

    public ViewPagerAdapter(FragmentManager fm, List<PagerContent> pages) {
        // Behavior 1 is the FragmentPagerAdapter mode in which only the current page's fragment is
        // resumed.
        super(fm, 1);
        this.pages = pages;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return this.pages.get(position).getLabel();
    }

    @Override
    public Fragment getItem(int position) {
        // A failing factory is logged and then rethrown as an unchecked exception, so the pager
        // gets no fragment for that page.
        try {
            return this.pages.get(position).getFragmentCreator().call();
        } catch (Exception e) {
            DebugLog.logThrowable(e);
            throw new RuntimeException();
        }
    }

    @Override
    public int getCount() {
        return this.pages.size();
    }

    /**
     * Immutable page entry; its fragment is only created when the pager calls the factory.
     */
    @Value
    @AllArgsConstructor
    public static class PagerContent {
        CharSequence label;
        Callable<Fragment> fragmentCreator;
    }
}
