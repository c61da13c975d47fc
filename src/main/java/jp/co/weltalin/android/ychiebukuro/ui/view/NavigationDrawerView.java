/*
 * A side drawer with navigation items and a user header that switches between logged-in and
 * logged-out layouts. Most item setters both store their click listener and attach it. setFocus
 * then highlights the item for an index and detaches its listener, so tapping the current screen
 * does nothing, while reattaching the stored listeners to the other items. setFocus therefore
 * needs those setters called first, or it attaches null. The view fields are not assigned in this
 * class, so they must be filled before any method runs.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.common.util.TextViewUtils;
import jp.co.weltalin.yconnect.YJLoginManager;

/**
 * 左から出てくるナビゲーションドロワー用のView
 */
public class NavigationDrawerView extends FrameLayout {

    RelativeLayout loggedInLayout;

    RelativeLayout loggedOutLayout;

    ImageView userIcon;

    TextView userName;

    Button loginButton;

    TextView homeItem;

    TextView categoryItem;

    TextView myChiebukuroItem;

    TextView settingItem;

    TextView informationItem;

    TextView helpItem;

    TextView supportItem;

    TextView aboutAppItem;

    /**
     * Kept so setFocus can restore each listener after removing it for the focused item; each is
     * null until its matching setter runs.
     */
    protected OnClickListener homeListener;
    protected OnClickListener categoryListener;
    protected OnClickListener myChiebukuroListener;
    protected OnClickListener settingListener;
    protected OnClickListener aboutAppListener;
    protected OnClickListener loginListener;

    private final Context context;

    public NavigationDrawerView(Context context) {
        this(context, null);
    }

    public NavigationDrawerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationDrawerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        // Being clickable makes the drawer consume touches on its empty areas instead of passing
        // them to views beneath.
        setClickable(true);
    }

    /**
     * Checks the login state on every call; afterwards exactly one of the two header layouts is
     * visible.
     */
    public void updateLoginState() {
        boolean isLoggedIn = YJLoginManager.isLoggedIn(getContext());
        loggedInLayout.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        loggedOutLayout.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
    }

    protected void setHighlighted(View view, boolean highlighted) {
        if (highlighted) {
            view.setBackgroundResource(R.color.drawer_item_highlight);
        } else {
            TextViewUtils.resetBackground(context, view);
        }
    }

    /**
     * Indexes 1 to 5 select home, category, myChiebukuroItem, setting and about app. For example,
     * setFocus(3) highlights myChiebukuroItem and drops its listener and the logged-in header's,
     * while the other items get their stored listeners back. Index 6 highlights nothing but
     * detaches the login button. Any other value, such as 0, highlights nothing and attaches every
     * stored listener.
     */
    public void setFocus(int index) {
        setHighlighted(homeItem, index == 1);
        setHighlighted(categoryItem, index == 2);
        setHighlighted(myChiebukuroItem, index == 3);
        setHighlighted(settingItem, index == 4);
        setHighlighted(aboutAppItem, index == 5);

        homeItem.setOnClickListener(index == 1 ? null : homeListener);
        categoryItem.setOnClickListener(index == 2 ? null : categoryListener);
        myChiebukuroItem.setOnClickListener(index == 3 ? null : myChiebukuroListener);
        // The logged-in header shares myChiebukuroItem's listener, so it is disabled together with
        // it.
        loggedInLayout.setOnClickListener(index == 3 ? null : myChiebukuroListener);
        settingItem.setOnClickListener(index == 4 ? null : settingListener);
        aboutAppItem.setOnClickListener(index == 5 ? null : aboutAppListener);
        loginButton.setOnClickListener(index == 6 ? null : loginListener);
    }

    public void setOnClickAboutApp(OnClickListener listener) {
        aboutAppListener = listener;
        aboutAppItem.setOnClickListener(listener);
    }

    public void setOnClickCategoryListener(OnClickListener listener) {
        categoryListener = listener;
        categoryItem.setOnClickListener(listener);
    }

    public void setOnClickHelpListener(OnClickListener listener) {
        helpItem.setOnClickListener(listener);
    }

    public void setOnClickHomeListener(OnClickListener listener) {
        homeListener = listener;
        homeItem.setOnClickListener(listener);
    }

    public void setOnClickInformationListener(OnClickListener listener) {
        informationItem.setOnClickListener(listener);
    }

    public void setOnClickLoginListener(OnClickListener listener) {
        loginListener = listener;
        loginButton.setOnClickListener(listener);
    }

    /**
     * The header gets the same listener, matching how setFocus treats index 3.
     */
    public void setOnClickMyChiebukuroListener(OnClickListener listener) {
        myChiebukuroListener = listener;
        myChiebukuroItem.setOnClickListener(listener);
        loggedInLayout.setOnClickListener(listener);
    }

    public void setOnClickSettingListener(OnClickListener listener) {
        settingListener = listener;
        settingItem.setOnClickListener(listener);
    }

    public void setOnClickSupportListener(OnClickListener listener) {
        supportItem.setOnClickListener(listener);
    }

    /**
     * Glide loads the image asynchronously into userIcon with the context kept by the constructor.
     */
    public void setUserIcon(String userImageUrl) {
        Glide.with(context).load(userImageUrl).into(userIcon);
    }

    public void setUserName(String userNickname) {
        userName.setText(userNickname);
    }
}
