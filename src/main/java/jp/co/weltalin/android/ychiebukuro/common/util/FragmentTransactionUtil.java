/*
 * Helpers that add or replace a Fragment in a container view inside a single FragmentTransaction.
 * replaceFragment does nothing when the container already holds a fragment with the same tag.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Fragment操作のヘルパーメソッドをまとめたユーティリティ
 *
 */
public class FragmentTransactionUtil {

    /**
     * targetViewIdで指定のViewに対し、Fragmentを追加する。
     *
     * @param inFragmentManager
     * @param targetViewId
     * @param tag
     * @param fragment
     */
    public static void addFragment(FragmentManager inFragmentManager, int targetViewId, String tag, Fragment fragment) {
        FragmentTransaction fragmentTransaction = inFragmentManager.beginTransaction();
        fragmentTransaction.add(targetViewId, fragment, tag);
        // commit() schedules the transaction rather than running it at once, and it throws
        // IllegalStateException if called after the activity has saved its state.
        fragmentTransaction.commit();
    }

    /**
     * targetViewIdで指定のViewに対し、Fragmentを置き換える。
     * 既に同じFragmentだった場合、置き換えは行わない。
     *
     * @param inFragmentManager
     * @param targetViewId
     * @param tag
     * @param fragment
     * @param isBackstack trueの場合、フラグメントをバックスタックに追加する。
     * @param addTokenBackstack バックスタックに追加する際のトークン（nullも可）
     */
    public static void replaceFragment(FragmentManager inFragmentManager, int targetViewId, String tag, Fragment fragment, boolean isBackstack, String addTokenBackstack) {

        Fragment hasFragment = inFragmentManager.findFragmentById(targetViewId);
        // The comparison is by tag only, through TextUtils.equals, so two null tags also count as
        // the same fragment and the replace is skipped.
        if (hasFragment != null && TextUtils.equals(hasFragment.getTag(), tag)) {
            return;
        }

        FragmentTransaction fragmentTransaction = inFragmentManager.beginTransaction();
        fragmentTransaction.replace(targetViewId, fragment, tag);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (isBackstack) {
            // A null token is allowed. Pressing back then reverses this replace.
            fragmentTransaction.addToBackStack(addTokenBackstack);
        }
        fragmentTransaction.commit();
    }
}
