package jp.co.weltalin.android.ychiebukuro.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.ProfileBean;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.fragment.ProfileFragment;
import jp.co.weltalin.android.ychiebukuro.fragment.ProfileListFragment;
import jp.co.weltalin.android.ychiebukuro.fragment.UserQuestionListFragment;
import jp.co.weltalin.android.ychiebukuro.list.adapter.ViewPagerAdapter;
import jp.co.weltalin.android.ychiebukuro.ui.view.NavigationDrawerView;
import jp.co.weltalin.android.ychiebukuro.ui.view.TabHostView;
import jp.co.weltalin.yconnect.YJLoginManager;

/**
 * A user's page: the profile, the user's questions and answers, and for the signed-in user's own
 * page the favourites (知恵コレ), each in a tab. Without a nickname it shows the signed-in user.
 * Another user's page offers to block the user (the blocked users are listed by BlacklistActivity).
 * MyChiebukuroActivity_ fills the nickname and calls setupViews once the views are bound.
 */
public class MyChiebukuroActivity extends NavigationDrawerActivity {

    /**
     * Login asked for when the own page is opened without a signed-in user.
     */
    private static final int REQUEST_LOGIN = 10036;

    /** The user shown; null for the signed-in user's own page. */
    String nickname;
    /** The tab shown first: 0 profile, 1 questions, 2 answers, 3 favourites. */
    int page = 0;

    Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationDrawerView navigationDrawer;
    TabHostView tabHostView;
    ProgressBar progressBar;
    TextView errorText;
    Button retryButton;

    /**
     * Set by a page that changed the profile elsewhere (the web profile editor); the page is
     * built again when the screen comes back.
     */
    private boolean needsRefresh = false;
    private boolean pagesBuilt = false;
    /** The profile shown, once loaded. */
    private ProfileBean shownProfile;

    void setupViews() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.icon_menu);
            actionBar.setTitle(nickname == null ? getString(R.string.my_chiebukuro_title) : nickname);
        }
        setupDrawer(drawerLayout, navigationDrawer, nickname == null ? DRAWER_MY_CHIEBUKURO : DRAWER_NONE);
        retryButton.setOnClickListener(v -> loadProfile(true));
        loadProfile(false);
    }

    private void loadProfile(boolean force) {
        errorText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        if (nickname == null && !YJLoginManager.isLoggedIn(this)) {
            YJLoginManager.getInstance().startLoginActivity(this, REQUEST_LOGIN);
            return;
        }
        // Another user's page also loads for a guest; the token only marks the viewer's own page.
        subscribeAsync(token -> fetchProfile(token, force), error -> {
            if (nickname == null) {
                showLoadError(error);
            } else {
                fetchProfile(null, force);
            }
        });
    }

    private void fetchProfile(String token, boolean force) {
        disposables.add(getProfileRepository().fetchProfile(token, nickname, force)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::buildPages, this::showLoadError));
    }

    private void showLoadError(Throwable error) {
        progressBar.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        handleError(error);
    }

    private void buildPages(ProfileBean profile) {
        progressBar.setVisibility(View.GONE);
        if (pagesBuilt) {
            return;
        }
        pagesBuilt = true;
        shownProfile = profile;
        invalidateOptionsMenu();
        final String name = TextUtils.isEmpty(profile.getNickname()) ? nickname : profile.getNickname();
        if (nickname != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(name);
        }

        List<ViewPagerAdapter.PagerContent> pages = new ArrayList<>();
        pages.add(new ViewPagerAdapter.PagerContent(getString(R.string.my_chiebukuro_tab_profile),
                () -> ProfileFragment.newBuilder().withProfile(profile).build()));
        pages.add(new ViewPagerAdapter.PagerContent(getString(R.string.my_chiebukuro_tab_questions),
                () -> ProfileListFragment.builder().nickname(name).target("que").logPrev("my_question").build()));
        pages.add(new ViewPagerAdapter.PagerContent(getString(R.string.my_chiebukuro_tab_answers),
                () -> ProfileListFragment.builder().nickname(name).target("ans").logPrev("my_answer").build()));
        // Favourites are private, so they are only on the own page.
        if (profile.isMyPage()) {
            pages.add(new ViewPagerAdapter.PagerContent(getString(R.string.my_chiebukuro_tab_favorites),
                    () -> UserQuestionListFragment.newBuilder().setNickname(name).build()));
        }
        tabHostView.setupWithSelection(getSupportFragmentManager(), pages,
                page >= 0 && page < pages.size() ? page : 0);
        tabHostView.setTabVisibility(true);
    }

    /**
     * True when the fragment is the page shown in the selected tab.
     */
    public boolean isCurrentFragment(Fragment fragment) {
        if (fragment == null || !pagesBuilt) {
            return false;
        }
        View pager = tabHostView.findViewById(R.id.viewPager);
        if (pager == null) {
            return false;
        }
        // The pager adapter tags each page it adds with the pager id and the page position.
        Fragment current = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + pager.getId() + ":" + tabHostView.getCurrentItem());
        return current == fragment;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (shownProfile != null && !shownProfile.isMyPage()) {
            getMenuInflater().inflate(R.menu.menu_my_chiebukuro, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Blocks the user shown. An API error (1703: already blocked) shows its message.
     */
    void blockUser() {
        subscribeString(token -> disposables.add(withProgress(getProfileRepository().addToBlacklist(token, nickname, shownProfile.getImageUrl()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(added -> Toast.makeText(this, R.string.my_chiebukuro_blocked, Toast.LENGTH_SHORT).show(),
                        error -> handleErrorWithRetry(error, null, true))));
    }

    void onHomeSelected(MenuItem item) {
        handleToggleItem(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN) {
            super.onActivityResult(10003, resultCode, data);
            if (YJLoginManager.isLoggedIn(this)) {
                loadProfile(true);
            } else {
                // The own page cannot be shown without a user.
                finish();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsRefresh) {
            needsRefresh = false;
            // The pages hold the profile they were built with, so the screen is opened again, and
            // the profile fetched again rather than taken from the repository's one-minute cache.
            getProfileRepository().resetStatus();
            Intent intent = getIntent();
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }
}
