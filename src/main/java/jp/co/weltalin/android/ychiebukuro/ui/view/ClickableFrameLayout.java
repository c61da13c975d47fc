/*
 * FrameLayout that forwards an item click to the single listener given to setOnItemClickListener,
 * passing itself as the clicked view.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class ClickableFrameLayout extends FrameLayout {
    private OnViewClickListener itemClickListener;

    public ClickableFrameLayout(Context context) {
        super(context);
    }

    /**
     * Called by subclasses; the listener must be set before a click arrives, since it is called
     * without a null check.
     */
    void notifyItemClick(){
        itemClickListener.onClick(this);
    }


    public void setOnItemClickListener(OnViewClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnViewClickListener {
        void onClick(View v);
    }
}
