/*
 * Gates content behind an age check and guides the user to log in or fill in profile data, then
 * goes on to the original destination once the check passes. setupScreen runs after the views are
 * bound; it logs the screen and either shows the login prompt or runs checkAgeLimit. checkAgeLimit
 * resolves a status through the profile repository and then shows a prompt, shows a plain sorry
 * message, or forwards to the question or search screen. The single action button starts login
 * when logged out and opens the profile settings page when logged in. On return, onActivityResult
 * and onStart re-run the check, and onStart forces a reload.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.common.util.AppLogger;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.yssens.YSSensList;
import jp.co.weltalin.android.yssens.YSSensLinkModule;
import jp.co.weltalin.yconnect.YJLoginManager;

public class AgeLimitActivity extends BaseActivity {

    private static final String PAGE_ID = "2080517406";
    private static final String PAGE_NAME = "error";
    private static final String PAGE_SUB_NAME = "agelimit";
    /**
     * Identifies the login launch so that onActivityResult can tell it apart from other results.
     */
    private static final int REQUEST_CODE_LOGIN = 10003;
    private static final String USERINFO_SETTING_URL = "https://account.service.example/suppreg?.src=ks&sr_required=birthday&sr_optional=postcode%20gender&sr_exclusive=pw&.done=https%3a%2f%2fm.qa.service.example";

    /**
     * qid, searchQuery and category are filled from intent extras by AgeLimitActivity_, and they
     * choose where status 2 forwards to. A qid of 0 means no question.
     */
    long qid = 0;

    String searchQuery;

    CategoryBean category;

    Toolbar toolbar;

    TextView messageView;

    Button actionButton;

    /**
     * Set just before the settings page opens, so the next onStart runs one forced check and then
     * clears the flag.
     */
    private boolean pendingSettingsReturn = false;

    private boolean resumeLogged = false;

    /**
     * Retry step handed to refreshAndRetry after login; it re-runs the check without forcing a
     * reload.
     */
    private void refreshUserData() {
        checkAgeLimit(false);
    }

    private void showMessageOnly() {
        messageView.setText(R.string.ageLimitAcitivity_sorry_message);
        actionButton.setVisibility(View.GONE);
    }

    /**
     * subscribeAsync supplies a token, and resolveAgeCategory then emits an int status. -1 shows
     * the login prompt, 0 shows the settings prompt, and 2 forwards and finishes. 1 and any other
     * value show the sorry message with the button hidden. An error in either stage is logged and
     * also ends in the sorry message.
     */
    private void checkAgeLimit(boolean forceReload) {
        subscribeAsync((token) -> {
            getProfileRepository().resolveAgeCategory(token, forceReload)
                    .subscribe((status) -> {
                        switch (status) {
                            case -1:
                                showLoginPrompt();
                                break;

                            case 0:
                                showSettingsPrompt();
                                break;

                            case 1:
                                showMessageOnly();
                                break;

                            case 2:
                                // The question id takes priority. For example, with qid 12345 and
                                // a search query both set, only the question screen opens. If none
                                // of qid, query or category is set, nothing is started, but the
                                // activity still finishes.
                                if (qid != 0) {
                                    QuestionDetailActivity_.intentBuilder(this).setQid(qid).setLogPrev("age_limit").start();
                                } else if (!TextUtils.isEmpty(searchQuery) || category != null) {
                                    SearchResultActivity_.intent(this).query(searchQuery).category(category).from("age_limit").start();
                                }
                                finish();
                                break;

                            default:
                                showMessageOnly();
                                break;

                        }
                    }, (error) -> {
                        DebugLog.logThrowable(error);
                        showMessageOnly();
                    });
        }, (error) -> {
            DebugLog.logThrowable(error);
            showMessageOnly();
        });
    }

    /**
     * The button label changes here, but onActionClick decides what the tap does from the current
     * login state, not from which prompt is shown.
     */
    private void showLoginPrompt() {
        messageView.setText(R.string.ageLimitAcitivity_login_prompt_message);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.ageLimitAcitivity_login_prompt_login_button);

        YSSensLinkModule beaconItem = new YSSensLinkModule("actbtn");
        beaconItem.addLink("login", "0");

        YSSensList ysSensList = new YSSensList();
        ysSensList.add(beaconItem.getMap());

        trackScreenWithFlag(PAGE_ID, PAGE_NAME, PAGE_SUB_NAME, new HashMap<String, String>(), ysSensList, false);
    }

    private void showSettingsPrompt() {
        messageView.setText(R.string.ageLimitAcitivity_pre_info_prompt_message);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.ageLimitAcitivity_pre_info_prompt_setting_button);

        YSSensLinkModule beaconItem = new YSSensLinkModule("actbtn");
        beaconItem.addLink("setting", "0");

        YSSensList ysSensList = new YSSensList();
        ysSensList.add(beaconItem.getMap());

        trackScreenWithFlag(PAGE_ID, PAGE_NAME, PAGE_SUB_NAME, new HashMap<String, String>(), ysSensList, false);
    }

    /**
     * Bound to the toolbar home item by AgeLimitActivity_; it records the back action before
     * closing.
     */
    void onBackClick() {
        trackAction(PAGE_ID, "topnav", "back", "0", null, null);
        finish();
    }

    /**
     * Needs toolbar, messageView and actionButton to be bound. A logged-out user gets the login
     * prompt without any repository call.
     */
    void setupScreen() {
        toolbar.setTitle(R.string.ageLimitAcitivity_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        YSSensLinkModule beaconItem = new YSSensLinkModule("topnav");
        beaconItem.addLink("back", "0");

        YSSensList ysSensList = new YSSensList();
        ysSensList.add(beaconItem.getMap());

        trackScreen(PAGE_ID, PAGE_NAME, PAGE_SUB_NAME, new HashMap<String, String>(), ysSensList);
        AppLogger.getInstance().sendLog(PAGE_SUB_NAME);

        if (!YJLoginManager.isLoggedIn(this)) {
            showLoginPrompt();
        } else {
            checkAgeLimit(false);
        }
    }

    /**
     * Branches on the login state at the moment of the tap. Logged in leads to the settings web
     * page; otherwise the login screen opens for a result.
     */
    void onActionClick() {
        if (YJLoginManager.isLoggedIn(this)) {
            trackAction(PAGE_ID, "actbtn", "setting", "0", null, null);

            // 設定画面に行ってもらう
            pendingSettingsReturn = true;
            // The repository status is reset and the flag is set before the page opens, so the
            // onStart on return re-checks with forceReload true.
            getProfileRepository().resetStatus();
            WebViewActivity_.intentBuilder(this)
                    .withLoadUrl(USERINFO_SETTING_URL)
                    .start();
        } else {
            trackAction(PAGE_ID, "actbtn", "login", "0", null, null);

            YJLoginManager loginManager = YJLoginManager.getInstance();
            loginManager.startLoginActivity(this, REQUEST_CODE_LOGIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login request is acted on. If the user comes back still logged out, the screen
        // keeps the login prompt.
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (YJLoginManager.isLoggedIn(this)) {
                refreshAndRetry(this::refreshUserData);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!resumeLogged) {
            resumeLogged = true;
            UserActionLogger.logScreen("error-agelimit", PAGE_ID);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs on first launch, but the flag is false then, so only a return after
        // onActionClick opened settings triggers this check.
        if (pendingSettingsReturn) {
            pendingSettingsReturn = false;
            checkAgeLimit(true);
        }
    }
}
