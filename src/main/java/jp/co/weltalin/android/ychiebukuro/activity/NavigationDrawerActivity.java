package jp.co.weltalin.android.ychiebukuro.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import jp.co.weltalin.android.ychiebukuro.common.util.AppVersionUtil;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.UrlUtils;
import jp.co.weltalin.android.ychiebukuro.ui.view.NavigationDrawerView;
import jp.co.weltalin.yconnect.YJLoginManager;

/**
 * Base of the screens that carry the navigation drawer (home, categories, my page, settings, about
 * the app, question detail). The subclass binds its DrawerLayout and NavigationDrawerView and
 * hands them to setupDrawer once its views exist; the home button of its toolbar goes to
 * handleToggleItem.
 */
public abstract class NavigationDrawerActivity extends BaseActivity {

    /**
     * Drawer item indexes as NavigationDrawerView.setFocus numbers them. 0 focuses nothing.
     */
    protected static final int DRAWER_NONE = 0;
    protected static final int DRAWER_MY_CHIEBUKURO = 3;
    protected static final int DRAWER_SETTING = 4;

    private static final String HELP_URL = "https://qa.service.example/topic/guide/top/";
    protected static final String SUPPORT_URL = "https://feedback.example/voc/knowledge-app-voc/input?q1=Android&q3=%1$s";

    /**
     * Login started from the drawer. BaseActivity handles this code as a login result.
     */
    private static final int REQUEST_LOGIN = 10003;

    private DrawerLayout drawerLayout;
    private NavigationDrawerView drawerView;

    /**
     * Wires the drawer items to their screens and highlights the item of this screen (see the
     * DRAWER_ constants). Call it after the views are bound.
     */
    protected void setupDrawer(DrawerLayout drawerLayout, NavigationDrawerView drawerView, int focusIndex) {
        this.drawerLayout = drawerLayout;
        this.drawerView = drawerView;
        if (drawerLayout == null || drawerView == null) {
            return;
        }

        drawerView.setOnClickHomeListener(v -> openFromDrawer(() ->
                TopActivity_.intent(this)
                        .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .start()));
        drawerView.setOnClickCategoryListener(v -> openFromDrawer(() ->
                SearchCategoryActivity_.createBuilder(this).start()));
        // My page asks for a login itself when nobody is signed in.
        drawerView.setOnClickMyChiebukuroListener(v -> openFromDrawer(() ->
                MyChiebukuroActivity_.intent(this).start()));
        drawerView.setOnClickSettingListener(v -> openFromDrawer(() ->
                SettingActivity_.intent(this).start()));
        drawerView.setOnClickInformationListener(v -> openFromDrawer(() ->
                NoticeActivity_.intent(this).start()));
        drawerView.setOnClickHelpListener(v -> openFromDrawer(() ->
                UrlUtils.openUrl(this, HELP_URL)));
        drawerView.setOnClickSupportListener(v -> openFromDrawer(() ->
                UrlUtils.openUrl(this, String.format(SUPPORT_URL, AppVersionUtil.getVersionName(this)))));
        drawerView.setOnClickAboutApp(v -> openFromDrawer(() ->
                AboutAppActivity_.intentBuilder(this).start()));
        drawerView.setOnClickLoginListener(v -> openFromDrawer(() ->
                YJLoginManager.getInstance().startLoginActivity(this, REQUEST_LOGIN)));
        // setFocus must come after the setters, since it restores the stored listeners.
        drawerView.setFocus(focusIndex);

        drawerView.updateLoginState();
        // The header of a signed-in user shows the nickname and icon of the current profile.
        disposables.add(getProfileRepository().observeProfile().subscribe(profile -> {
            if (this.drawerView == null || profile == null) {
                return;
            }
            this.drawerView.setUserName(profile.getNickname());
            if (!TextUtils.isEmpty(profile.getImageUrl())) {
                this.drawerView.setUserIcon(profile.getImageUrl());
            }
        }, DebugLog::logThrowable));
    }

    /**
     * Opens the drawer when it is closed and closes it when it is open. Used for the toolbar's
     * home (menu) button.
     */
    protected void handleToggleItem(MenuItem item) {
        if (drawerLayout == null) {
            return;
        }
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (drawerView != null) {
                drawerView.updateLoginState();
            }
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    private void openFromDrawer(Runnable open) {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        open.run();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login state may have changed on another screen.
        if (drawerView != null) {
            drawerView.updateLoginState();
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }
}
