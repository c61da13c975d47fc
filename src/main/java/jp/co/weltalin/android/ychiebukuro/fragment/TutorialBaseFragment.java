/*
 * Empty subclass of ChiebukuroFragment that adds no fields or behavior.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

public class TutorialBaseFragment extends ChiebukuroFragment {

}
