/*
 * Menu row that shows an Interest's query, or its label, beside two image buttons.
 * MenuItemViewWithClicks inflates item_row and assigns and wires these fields. A click on the
 * second button reaches the listener through notifyItemClick.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.Interest;

public class MenuItemView extends FrameLayout {
    TextView titleText;

    ImageButton firstButton;

    ImageButton secondButton;

    private OnMenuItemClickListener clickListener;

    public MenuItemView(Context context) {
        super(context);
    }


    public void bindItem(Interest item) {
        // Type 15 hides both buttons; types 3 and 16 hide only the second. INVISIBLE keeps the
        // buttons' space, so the title does not shift.
        boolean hideFirst = item.getType() == 15;
        boolean hideSecond = item.getType() == 3;
        boolean hideThird = item.getType() == 16;

        titleText.setText(TextUtils.isEmpty(item.getQuery()) ? item.getLabel() : item.getQuery());

        firstButton.setVisibility(hideFirst ? View.INVISIBLE : View.VISIBLE);
        secondButton.setVisibility(hideFirst || hideSecond || hideThird ? View.INVISIBLE : View.VISIBLE);
        secondButton.setColorFilter(getResources().getColor(R.color.navigation_menu_normal));
    }

    public void setOnItemClickListener(OnMenuItemClickListener listener) {
        clickListener = listener;
    }

    /**
     * The listener must be set before a click arrives, since it is called without a null check.
     */
    void notifyItemClick(){
        clickListener.onClick(this);
    }

    void onItemLongClick(){
    }


    public interface OnMenuItemClickListener {
        void onClick(View v);
    }
}
