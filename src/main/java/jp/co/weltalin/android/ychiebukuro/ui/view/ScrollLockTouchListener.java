/*
 * Blocks touches on a RecyclerView between lock and unlock. Intercepting each event sends it to
 * the empty onTouchEvent, so neither scrolling nor child views receive it.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollLockTouchListener implements RecyclerView.OnItemTouchListener {

    private boolean locked;

    public void lock() {
        locked = true;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // When unlocked, returning false lets events reach the list and its children as usual.
        return locked;
    }

    public void unlock() {
        locked = false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // NOP
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
        // NOP
    }

}
