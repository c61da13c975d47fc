/*
 * Adds spacing around RecyclerView items by view type. Header, footer and body rows each get their
 * own multiple of the vertical spacing, and every item gets the horizontal spacing on both sides.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.weltalin.android.ychiebukuro.common.constants.RecyclerType;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int verticalSpacing = 0;
    private int horizontalSpacing = 0;

    public GridSpacingItemDecoration(int verticalSpacing, int horizontalSpacing) {
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int position = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewAdapterPosition();
        int type = parent.getAdapter().getItemViewType(position);
        parent.getAdapter().getItemId(position);

        // With verticalSpacing 4: a header gets top 12 and bottom 8; a footer gets 16 and 32; a
        // body row gets 4 and 4, except position 1, which gets bottom 12. Other types keep top and
        // bottom at zero, as RecyclerView passes them.
        if (RecyclerType.HEADER.getCode() == type) {
            outRect.top = this.verticalSpacing * 3;
            outRect.bottom = this.verticalSpacing * 2;
        } else if (RecyclerType.FOOTER.getCode() == type) {
            outRect.top = this.verticalSpacing * 4;
            outRect.bottom = this.verticalSpacing * 8;
        } else if (RecyclerType.BODY.getCode() == type) {
            outRect.top = this.verticalSpacing;
            outRect.bottom = position == 1 ? this.verticalSpacing * 3 : this.verticalSpacing;
        }

        outRect.left = this.horizontalSpacing;
        outRect.right = outRect.left;
    }
}
