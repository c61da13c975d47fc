/*
 * A LinearLayoutManager that makes RecyclerView lay out extra space on both sides of the visible
 * area. The extra space is twice extraSpace on each side.
 */
package jp.co.weltalin.android.ads.ui.carousel;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CarouselLayoutManager extends LinearLayoutManager {
    private int extraSpace;

    protected CarouselLayoutManager() {
        super(null);
    }

    @Override
    protected void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
        // Index 0 is the start side and index 1 the end side. With extraSpace 100, each side gets
        // 200 px.
        extraLayoutSpace[0] = extraSpace * 2;
        extraLayoutSpace[1] = extraSpace * 2;
    }
}
