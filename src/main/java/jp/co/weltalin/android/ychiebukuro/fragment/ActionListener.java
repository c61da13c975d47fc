/*
 * Declares one no-argument callback, onAction, for notifying a listener.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

public interface ActionListener {
    void onAction();
}
