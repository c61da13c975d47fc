/*
 * Adds a protected loading flag, false at start, for list fragments.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

public class BaseListFragment extends ChiebukuroFragment {
    protected boolean loading = false;
}
