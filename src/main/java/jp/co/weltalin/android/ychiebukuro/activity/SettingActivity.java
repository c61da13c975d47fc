/*
 * Builds the settings screen in two halves. Local switches are filled from AppPreferences at once.
 * Push switches are filled only after an asynchronous fetch for a signed-in user, and a snapshot
 * is then kept in loaded. onPause writes the local switches back every time, but sends the push
 * settings only when the switches differ from the snapshot. So a guest, a failed fetch or an
 * unchanged screen sends nothing. A login started from the push section comes back through
 * onActivityResult, which reloads that section.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.PushSetting;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.ychiebukuro.model.UserModel;
import jp.co.weltalin.android.ychiebukuro.network.SharedLoginHelper;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;
import jp.co.weltalin.android.ychiebukuro.ui.view.NavigationDrawerView;
import jp.co.weltalin.android.ychiebukuro.ui.view.SettingSwitchView;
import jp.co.weltalin.yconnect.YJLoginManager;

/**
 * Settings: the push notifications kept on the server for the signed-in user (read and written
 * through UserModel), the local notifications and the search history kept on the device, and the
 * blocked users. A switch only changes the setting when the screen is left, since the switches
 * report no changes of their own. SettingActivity_ binds the views and calls setupViews.
 */
public class SettingActivity extends NavigationDrawerActivity {

    /**
     * Shared by the screen log in onResume and the push-save tracking.
     */
    private static final String PAGE_ID = "YOUR_SPACE_ID";

    /**
     * Login asked for from the push section; the base class handles it as a login result.
     */
    private static final int REQUEST_LOGIN = 10037;

    /**
     * Assigned by SettingActivity_.onViewChanged before setupViews; a view whose id is missing
     * from the layout stays null.
     */
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationDrawerView navigationDrawer;
    View pushLayout;
    ProgressBar pushProgress;
    TextView loginText;
    SettingSwitchView newAnswerSwitch;
    SettingSwitchView newReplySwitch;
    SettingSwitchView bestAnswerSwitch;
    SettingSwitchView voteSwitch;
    SettingSwitchView resultBestAnswerSwitch;
    SettingSwitchView supplementSwitch;
    SettingSwitchView empathySwitch;
    SettingSwitchView questionGoodSwitch;
    SettingSwitchView answerGoodSwitch;
    SettingSwitchView broadcastSwitch;
    SettingSwitchView blogSwitch;
    SettingSwitchView topUpdateSwitch;
    SettingSwitchView searchHistorySwitch;
    View blacklistItem;

    /**
     * Null until setupViews runs; saveLocalSettings returns early while it is null.
     */
    private AppPreferences preferences;
    /** The push settings as loaded; null until they are. */
    private PushSetting loaded;
    /**
     * Keeps the screen log to once per activity instance instead of once per resume.
     */
    private boolean viewLogged = false;

    void setupViews() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The menu icon replaces the up arrow because home toggles the drawer through
            // onHomeSelected.
            actionBar.setHomeAsUpIndicator(R.drawable.icon_menu);
            actionBar.setTitle(R.string.setting_title);
        }
        setupDrawer(drawerLayout, navigationDrawer, DRAWER_SETTING);

        preferences = new AppPreferences(this);
        // Labels are set in code, since the switch views are bound to ids only.
        newAnswerSwitch.setText(getString(R.string.setting_push_new_answer));
        newReplySwitch.setText(getString(R.string.setting_push_new_reply));
        bestAnswerSwitch.setText(getString(R.string.setting_push_best_answer));
        voteSwitch.setText(getString(R.string.setting_push_vote));
        resultBestAnswerSwitch.setText(getString(R.string.setting_push_result_best_answer));
        supplementSwitch.setText(getString(R.string.setting_push_supplement));
        empathySwitch.setText(getString(R.string.setting_push_empathy));
        questionGoodSwitch.setText(getString(R.string.setting_push_question_good));
        answerGoodSwitch.setText(getString(R.string.setting_push_answer_good));
        broadcastSwitch.setText(getString(R.string.setting_push_broadcast));
        blogSwitch.setText(getString(R.string.setting_local_blog));
        topUpdateSwitch.setText(getString(R.string.setting_local_top_update));
        searchHistorySwitch.setText(getString(R.string.setting_search_history));

        // The local switches need no network, so they are filled before the push fetch starts.
        blogSwitch.setChecked(preferences.blogNotificationEnabled().get());
        topUpdateSwitch.setChecked(preferences.topUpdateNotificationEnabled().get());
        searchHistorySwitch.setChecked(preferences.saveSearchHistory().get());

        blacklistItem.setOnClickListener(v -> BlacklistActivity_.createIntent(this).start());
        // The result comes back to onActivityResult under REQUEST_LOGIN.
        loginText.setOnClickListener(v -> YJLoginManager.getInstance().startLoginActivity(this, REQUEST_LOGIN));
        loadPushSetting();
    }

    /**
     * Push settings exist only for a signed-in user; a guest sees the login prompt instead.
     */
    private void loadPushSetting() {
        if (!YJLoginManager.isLoggedIn(this)) {
            pushLayout.setVisibility(View.GONE);
            pushProgress.setVisibility(View.GONE);
            loginText.setVisibility(View.VISIBLE);
            return;
        }
        loginText.setVisibility(View.GONE);
        // The push switches stay hidden while loading, and loaded stays null, so leaving now sends
        // nothing.
        pushLayout.setVisibility(View.GONE);
        pushProgress.setVisibility(View.VISIBLE);
        // Failures are handled on two paths. If the fetch fails, handleErrorWithRetry can rerun
        // loadPushSetting. If the token cannot be obtained, the error is only logged, and the push
        // section and the login prompt both stay hidden.
        subscribeAsync(token -> disposables.add(getUserModel().fetchPushSetting(token)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::bindPushSetting, error -> {
                            pushProgress.setVisibility(View.GONE);
                            handleErrorWithRetry(error, this::loadPushSetting, false);
                        })),
                error -> {
                    pushProgress.setVisibility(View.GONE);
                    DebugLog.logThrowable(error);
                });
    }

    private void bindPushSetting(PushSetting setting) {
        pushProgress.setVisibility(View.GONE);
        pushLayout.setVisibility(View.VISIBLE);
        newAnswerSwitch.setChecked(setting.isNewAns());
        newReplySwitch.setChecked(setting.isNewReply());
        bestAnswerSwitch.setChecked(setting.isBa());
        voteSwitch.setChecked(setting.isVote());
        resultBestAnswerSwitch.setChecked(setting.isRsBa());
        supplementSwitch.setChecked(setting.isSupplement());
        empathySwitch.setChecked(setting.isEmpathy());
        questionGoodSwitch.setChecked(setting.isQueGood());
        answerGoodSwitch.setChecked(setting.isAnsGood());
        broadcastSwitch.setChecked(setting.isBroadcast());
        // The snapshot is read back from the switches, not taken from setting, so savePushSetting
        // compares two values built the same way.
        loaded = readSwitches();
    }

    /**
     * Builds a fresh PushSetting each call, so the snapshot and the current state never share an
     * instance.
     */
    private PushSetting readSwitches() {
        PushSetting setting = new PushSetting();
        setting.setNewAns(newAnswerSwitch.isChecked());
        setting.setNewReply(newReplySwitch.isChecked());
        setting.setBa(bestAnswerSwitch.isChecked());
        setting.setVote(voteSwitch.isChecked());
        setting.setRsBa(resultBestAnswerSwitch.isChecked());
        setting.setSupplement(supplementSwitch.isChecked());
        setting.setEmpathy(empathySwitch.isChecked());
        setting.setQueGood(questionGoodSwitch.isChecked());
        setting.setAnsGood(answerGoodSwitch.isChecked());
        setting.setBroadcast(broadcastSwitch.isChecked());
        return setting;
    }

    /**
     * Sends the push settings when a switch differs from what was loaded. UserModel keeps the
     * loaded settings; the setters change them and saveUser sends them.
     */
    private void savePushSetting() {
        // loaded is null for a guest, after a failed fetch, or while loading; in all three cases
        // nothing is sent.
        if (loaded == null) {
            return;
        }
        PushSetting current = readSwitches();
        // Compared with equals, so reopening and leaving without toggling sends no request.
        if (current.equals(loaded)) {
            return;
        }
        UserModel model = getUserModel();
        model.setNewAns(current.isNewAns());
        model.setNewReply(current.isNewReply());
        model.setBa(current.isBa());
        model.setVote(current.isVote());
        model.setRsBa(current.isRsBa());
        model.setSupplement(current.isSupplement());
        model.setEmpathy(current.isEmpathy());
        model.setQueGood(current.isQueGood());
        model.setAnsGood(current.isAnsGood());
        model.setBroadcast(current.isBroadcast());
        // The snapshot moves forward before the request finishes. If the send then fails, a later
        // pause with no new toggles does not send again.
        loaded = current;
        // The request outlives the screen on purpose: leaving it is what saves the settings, so
        // neither the token nor the request is tied to the screen's disposables.
        SharedLoginHelper.from(this).withContext(this)
                .flatMap(model::savePushSetting)
                .subscribe(saved -> trackAction(PAGE_ID, "setting", "push", "0", "", ""), DebugLog::logThrowable);
    }

    /**
     * Written on every pause, unlike the push settings, since no request is involved.
     */
    private void saveLocalSettings() {
        if (preferences == null) {
            return;
        }
        preferences.blogNotificationEnabled().set(blogSwitch.isChecked());
        preferences.topUpdateNotificationEnabled().set(topUpdateSwitch.isChecked());
        preferences.saveSearchHistory().set(searchHistorySwitch.isChecked());
    }

    /**
     * Home opens or closes the navigation drawer instead of leaving the screen.
     */
    void onHomeSelected(MenuItem item) {
        handleToggleItem(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN) {
            // The request code is rewritten before reaching the base class, which does not check
            // REQUEST_LOGIN.
            super.onActivityResult(10003, resultCode, data);
            // Runs whatever the result; loadPushSetting checks the login state itself and shows
            // either the switches or the prompt.
            loadPushSetting();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on returning from the blacklist or login screens; the flag stops
        // those from logging again.
        if (!viewLogged) {
            viewLogged = true;
            UserActionLogger.logScreen("setting", PAGE_ID);
        }
    }

    @Override
    protected void onPause() {
        // Both saves run before super.onPause, while the views and preferences are still in reach.
        saveLocalSettings();
        savePushSetting();
        super.onPause();
    }
}
