/*
 * Insets every RecyclerView item by a fixed left offset in pixels, leaving the other sides at
 * zero, as RecyclerView passes them.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LeftSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int leftOffset;
    public LeftSpaceItemDecoration(int leftOffset) {
        this.leftOffset = leftOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = leftOffset;
    }
}
