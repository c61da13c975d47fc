/*
 * Inflates item_row into a MenuItemView and wires its fields and button handlers. The constructor
 * registers this object with its own notifier. build then calls onFinishInflate, which inflates
 * the layout once and fires the notifier, so onViewChanged assigns titleText and both buttons. A
 * click on the arrow button goes to notifyItemClick, and a long click on the history icon goes to
 * onItemLongClick.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import jp.co.weltalin.android.ychiebukuro.R;

public final class MenuItemViewWithClicks extends MenuItemView
        implements HasViews, OnViewChangedListener {

    private boolean initialized = false;
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    public MenuItemViewWithClicks(Context context) {
        super(context);
        init_();
    }

    public static MenuItemView build(Context context) {
        MenuItemViewWithClicks instance = new MenuItemViewWithClicks(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // replaceNotifier makes helper the current static notifier so the registration lands on
        // it, then the previous notifier is restored.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(helper);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override
    public void onFinishInflate() {
        // Guards against a second inflation when onFinishInflate runs again after build.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.item_row, this);
            helper.notifyViewChanged((HasViews) this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleText = (TextView) hasViews.internalFindViewById(R.id.item_text);
        firstButton = (ImageButton) hasViews.internalFindViewById(R.id.item_history_icon);
        ImageButton arrowIcon = (ImageButton) hasViews.internalFindViewById(R.id.item_arrow_icon);
        secondButton = arrowIcon;
        // Handlers are attached only to buttons the layout actually contains.
        if(arrowIcon!=null) {
            arrowIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyItemClick();
                }
            });
        }

        ImageButton historyiconButton = firstButton;
        if(historyiconButton !=null) {
            historyiconButton.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClick();
                    // Returning true consumes the long press, so no normal click follows it.
                    return true;
                }
            });
        }
    }


}
