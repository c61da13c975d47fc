/*
 * Decides, at each start of the app, which screen to open and then closes itself. onCreate
 * subscribes to LoginHelper.loginSubject before it calls startLogin. Each login event runs
 * checkForceUpdate, then prepareAndCheckLogin, then startMainFlow. startMainFlow starts background
 * jobs and sends launch logs, then reads the intent extras and the VIEW URI and takes the first
 * matching branch of a fixed chain. Branches that need a signed-in user start the login screen
 * with a request code and return. onActivityResult picks up those codes and carries the flow on.
 * State shared across these calls is the preferences field and the inherited disposables
 * container.
 */
package jp.co.weltalin.android.ychiebukuro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

import jp.co.weltalin.android.abusesdk.AbusePredictor;
import jp.co.weltalin.android.ychiebukuro.activity.AnswerDetailActivity_;
import jp.co.weltalin.android.ychiebukuro.activity.BaseActivity;
import jp.co.weltalin.android.ychiebukuro.activity.QuestionDetailActivity_;
import jp.co.weltalin.android.ychiebukuro.activity.QuestionPostActivity_;
import jp.co.weltalin.android.ychiebukuro.activity.SearchCategoryActivity_;
import jp.co.weltalin.android.ychiebukuro.activity.SearchResultActivity_;
import jp.co.weltalin.android.ychiebukuro.activity.SettingActivity_;
import jp.co.weltalin.android.ychiebukuro.activity.TopActivity_;
import jp.co.weltalin.android.ychiebukuro.activity.TutorialActivity_;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.common.constants.YahooAnalyticsCustomDimension.LAUNCH;
import jp.co.weltalin.android.ychiebukuro.common.util.AppLogger;
import jp.co.weltalin.android.ychiebukuro.common.util.AppVersionUtil;
import jp.co.weltalin.android.ychiebukuro.common.util.BuzzWordExtraReceiver;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.BeaconLogger;
import jp.co.weltalin.android.ychiebukuro.common.util.StaffBlogReceiver;
import jp.co.weltalin.android.ychiebukuro.common.util.UrlUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.abtest.MfnSettings;
import jp.co.weltalin.android.ychiebukuro.model.AppealFunctionModel;
import jp.co.weltalin.android.ychiebukuro.network.LoginHelper;
import jp.co.weltalin.android.ychiebukuro.network.exception.ChiebukuroApiException;
import jp.co.weltalin.android.ychiebukuro.network.request.VersionCheckRequest;
import jp.co.weltalin.android.ychiebukuro.service.NotificationOfficialBlogService;
import jp.co.weltalin.android.ychiebukuro.service.UpdateTopAlarmByDateChangedService;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;
import jp.co.weltalin.android.yssens.LaunchParams;
import jp.co.weltalin.yconnect.YJLoginManager;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * スプラッシュ画面代わりとなり、ログインなどの初期化を行い適切なActivityに振り分けるためのActivity.
 */
public class YMainActivity extends BaseActivity {

    /**
     * Assigned in onCreate before the loginSubject subscription is added, so the launch flow that
     * the subscription triggers can read it.
     */
    private AppPreferences preferences;

    /**
     * Used by the remind-draft branch of startMainFlow and by request code 10009 in
     * onActivityResult. It does not finish the activity, so each caller calls finish afterwards.
     */
    private void openDraftQuestionPost() {
        // Top is started first, with FLAG_ACTIVITY_CLEAR_TOP, so the post screen started next sits
        // above it.
        TopActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
        QuestionPostActivity_.intentBuilder(YMainActivity.this).start();
        trackEventWithParam("YOUR_SPACE_ID", "main", "fr", "launch", "launch", "notice");
        trackEventWithParam("YOUR_SPACE_ID", "", "", "localpsh", "open", "draftque");
        AppLogger.getInstance().sendLog("launch", "launch", LAUNCH.LOCAL_NOTIFICATION.getValue(), null, null);
    }

    /**
     * Opens Top and then question detail for the qid extra, with refresh on, the congratulations
     * flag and logPrev local_push, and logs a local-notification launch. Used by the
     * remind-answer-draft branch and by request code 10016. In both, qid was above zero when the
     * branch was chosen.
     */
    private void refreshUserData() {
        TopActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
        QuestionDetailActivity_.intentBuilder(YMainActivity.this)
                .setQid(getQidExtra())
                .setRefresh(true)
                .setShowCongratulations(isShowCongratulations())
                .setLogPrev("local_push")
                .start();
        trackEventWithParam("YOUR_SPACE_ID", "main", "fr", "launch", "launch", "notice");
        trackEventWithParam("YOUR_SPACE_ID", "", "", "localpsh", "open", "draftans");
        AppLogger.getInstance().sendLog("launch", "launch", LAUNCH.LOCAL_NOTIFICATION.getValue(), null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clears the launcher icon badge count through ShortcutBadger on every creation of this
        // activity.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ShortcutBadger.removeCount(this);

        preferences = new AppPreferences(this);

        // ログイン後にログイン処理後のフローに進むようにする
        disposables.add(
                LoginHelper.loginSubject.subscribe(
                        event -> checkForceUpdate(() -> prepareAndCheckLogin(this::startMainFlow))));

        // The subscription above is added first, so an event that startLogin emits at once is
        // still received.
        LoginHelper.startLogin(this);

        // Logs "off" when AbusePredictor.Companion.isDisabled returns true for this context, and
        // "on" otherwise.
        trackEventWithParam("YOUR_SPACE_ID", "", "", "lq_alrt", "lq_alrt", AbusePredictor.Companion.isDisabled(this) ? "off" : "on");
    }

    /**
     * ログインの結果を受けての遷移.
     *
     * @param requestCode リクエストコード
     * @param resultCode 処理結果
     * @param data Intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each of the five handled codes is one this class passes to startLoginActivity. Each is
        // forwarded to super as 10003, not as its own value, so the base handling for 10003 runs
        // before login state is checked again. Unhandled codes reach super unchanged.
        switch (requestCode) {
            // Started by the remind-draft branch. It opens the draft post screen when login
            // succeeded and otherwise opens only Top.
            case 10009:
                super.onActivityResult(10003, resultCode, data);
                if (YJLoginManager.isLoggedIn(this)) {
                    openDraftQuestionPost();
                } else {
                    TopActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
                }
                finish();
                break;
            // Started by the remind-answer-draft branch. It follows the same pattern as 10009, but
            // opens question detail through refreshUserData.
            case 10016:
                super.onActivityResult(10003, resultCode, data);
                if (YJLoginManager.isLoggedIn(this)) {
                    refreshUserData();
                } else {
                    TopActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
                }
                finish();
                break;
            // Started by the appeal push for functionKeys[1]. Unlike the other codes, Top is
            // started before the login check, so Top opens in both outcomes.
            case 10011:
                super.onActivityResult(10003, resultCode, data);
                TopActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
                if (!YJLoginManager.isLoggedIn(this)) {
                    finish();
                    return;
                }
                QuestionPostActivity_.intentBuilder(this).start();
                finish();
                break;
            // Started by the question deep link. When signed in, the activity is not finished
            // here. It stays open until loadCategory calls back, and if the load fails the retry
            // dialog decides when it closes.
            case 10012:
                super.onActivityResult(10003, resultCode, data);
                if (!YJLoginManager.isLoggedIn(this)) {
                    TopActivity_.intent(this)
                            .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .setFinishMode(true)
                            .start();
                    finish();
                }
                else {
                    // The question id is read again from this activity's VIEW URI, which is still
                    // the intent that launched it.
                    loadCategory(getQuestionIdFromUri(), category -> {
                        openQuestionPost(category);
                        finish();
                    });
                }
                break;
            // Started by a buzz word post button. When signed in, a new receiver handles the click
            // for the same intent.
            case 10013:
                super.onActivityResult(10003, resultCode, data);
                if (!YJLoginManager.isLoggedIn(this)) {
                    TopActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
                }
                else {
                    new BuzzWordExtraReceiver(this, getIntent()).handleClick();
                }
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * ログイン中ユーザのニックネームが指定と一致すれば処理を実行し、一致しなければ確認ダイアログを表示する.
     */
    private void verifyThenRun(@Nullable String nickname, @NonNull Action action) {
        // A null nickname, or no signed-in user to compare it with, means no check at all. The
        // action runs at once, and any exception it throws is only logged.
        if (nickname == null || !YJLoginManager.isLoggedIn(this)) {
            try {
                action.run();
            } catch (Exception e) {
                DebugLog.logThrowable(e);
            }
            return;
        }
        // The signed-in user's profile is fetched with the session that subscribeAsync provides,
        // and its nickname is compared by exact string equality. On a failure,
        // handleErrorWithRetry gets a retry that runs this whole check again with the same
        // nickname and action.
        subscribeAsync(session ->
                getProfileRepository()
                        .getProfile(session)
                        .subscribe(userBean -> {
                            if (nickname
                                    .equals(userBean.getNickname())) {
                                action.run();
                            } else {
                                // On a mismatch the dialog shows the signed-in nickname. The
                                // positive button still runs the action. Any dismissal, including
                                // the one that follows a button press, calls finish on this
                                // activity.
                                new AlertDialog.Builder(this)
                                        .setTitle(R.string.question_detail_user_id_error)
                                        .setMessage(getString(R.string.question_detail_user_id_wrong, userBean.getNickname()))
                                        .setPositiveButton(R.string.question_detail_user_id_change,
                                                (dialog, i) -> {
                                                    try {
                                                        action.run();
                                                    } catch (Exception e) {
                                                        DebugLog.logThrowable(e);
                                                    }
                                                })
                                        .setOnDismissListener(dialog -> finish())
                                        .create()
                                        .show();
                            }
                        }, e -> {
                            handleErrorWithRetry(
                                    e,
                                    () -> verifyThenRun(nickname, action),
                                    true);
                        })
        , DebugLog::logThrowable);
    }

    /**
     * Top is opened in finish mode, then the post screen with the URI template and the loaded
     * category, and the APPROACH launch log is sent. The question branch sends its launch log
     * here, not when the branch is chosen. Callers finish afterwards.
     */
    private void openQuestionPost(CategoryBean category) {
        TopActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFinishMode(true).start();
        QuestionPostActivity_.intentBuilder(this).setTemplate(getTemplateFromUri()).setCategory(category).start();
        trackEventWithParam("YOUR_SPACE_ID", "main", "fr", "launch", "launch", "deeplink");
        AppLogger.getInstance().sendLog("launch", "launch", LAUNCH.APPROACH.getValue(), null, null);
    }

    /**
     * Reads the template query parameter for both the question and detail hosts. For example, host
     * question with template=abc gives abc, and host setting gives null.
     */
    @Nullable
    private String getTemplateFromUri() {
        Uri uri = getViewIntentUri();
        if (uri == null) {
            return null;
        }
        String host = uri.getHost();
        if (host == null) {
            return null;
        }
        if (host.equals("question") || host.equals("detail")) {
            return uri.getQueryParameter("template");
        }
        return null;
    }

    /**
     * Reads the did query parameter of a question-host URI as a long. A missing value, another
     * host, or text that Long.parseLong rejects gives 0. For example, did=12x or a 20-digit value
     * that overflows a long both give 0, and 0 is then passed to loadCategory as the id.
     */
    private long getQuestionIdFromUri() {
        Uri uri = getViewIntentUri();
        if (uri == null) {
            return 0;
        }
        String host = uri.getHost();
        if (host == null) {
            return 0;
        }

        if (host.equals("question")) {
            String questionId = uri.getQueryParameter("did");
            if (questionId == null) {
                return 0;
            }
            try {
                return Long.parseLong(questionId);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Only a question-host URI carries a nickname. A null result makes verifyThenRun skip the
     * nickname check.
     */
    @Nullable
    private String getNicknameFromUri() {
        Uri uri = getViewIntentUri();
        if (uri == null) {
            return null;
        }
        String host = uri.getHost();
        if (host == null) {
            return null;
        }

        if (host.equals("question")) {
            return uri.getQueryParameter("nickname");
        }
        return null;
    }

    /**
     * The id parameter of a detail-host URI. The detail branch passes it to verifyThenRun as the
     * nickname to compare.
     */
    @Nullable
    private String getDetailIdFromUri() {
        Uri uri = getViewIntentUri();
        if (uri == null) {
            return null;
        }
        String host = uri.getHost();
        if (host == null) {
            return null;
        }

        if (host.equals("detail")) {
            return uri.getQueryParameter("id");
        }
        return null;
    }

    /**
     * Parsed like getQuestionIdFromUri, but from the qid parameter of a detail host. A value above
     * zero selects the first branch of startMainFlow. A negative number parses, but it fails that
     * test.
     */
    private long getDetailQidFromUri() {
        Uri uri = getViewIntentUri();
        if (uri == null) {
            return 0;
        }
        String host = uri.getHost();
        if (host == null) {
            return 0;
        }

        if (host.equals("detail")) {
            String questionId = uri.getQueryParameter("qid");
            if (questionId == null) {
                return 0;
            }
            try {
                return Long.parseLong(questionId);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * A missing intent or a missing qid extra gives 0, which no branch of startMainFlow treats as
     * a question.
     */
    private long getQidExtra() {
        Intent intent = getIntent();
        if (intent == null) {
            return 0;
        }
        return intent.getLongExtra("qid", 0);
    }

    /**
     * The did extra is used only as the category id for a category-newly-updated push, and only
     * when it is above zero.
     */
    private long getDidExtra() {
        Intent intent = getIntent();
        if (intent == null) {
            return 0;
        }
        return intent.getLongExtra("did", 0);
    }

    /**
     * The notice_read extra is a JSON object that Gson decodes into string keys and values. Text
     * that Gson rejects gives null, so startMainFlow skips markRead and does not fail.
     */
    @Nullable
    private HashMap<String, String> getNoticeReadMap() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        String json = intent.getStringExtra("notice_read");
        if (json == null) {
            return null;
        }

        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        try {
            return new Gson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Returns the appfr query parameter of a detail-host URI, and null otherwise. startMainFlow
     * uses it only for the appfr tracking event.
     */
    @Nullable
    private String startPushRegistration() {
        Uri uri = getViewIntentUri();
        if (uri == null) {
            return null;
        }
        String host = uri.getHost();
        if (host == null) {
            return null;
        }

        if ("detail".equals(host)) {
            return uri.getQueryParameter("appfr");
        }
        return null;
    }

    /**
     * Returns the aid long extra, with 0 when absent. startMainFlow uses it as the answer id with
     * qid in the remote-notification branch.
     */
    private long subscribeMaintenance() {
        Intent intent = getIntent();
        if (intent == null) {
            return 0;
        }
        return intent.getLongExtra("aid", 0);
    }

    /**
     * Compared in startMainFlow with notice_top_update_open and notice_top_category_newly_open to
     * choose local-notification logging.
     */
    @Nullable
    private String getEventExtra() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        return intent.getStringExtra("event");
    }

    /**
     * Used as the category name for category-newly pushes and as the search query for
     * related-keyword pushes.
     */
    @Nullable
    private String getQueryExtra() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        return intent.getStringExtra("query");
    }

    /**
     * Getting ysp parameter.
     *
     * @return ysp parameter
     */
    private String getYspParam() {
        // Unlike the other URI readers, this one reads getData directly, so the action does not
        // have to be VIEW. A missing or empty __ysp parameter leaves the result as an empty
        // string.
        String yspParam = "";
        Intent intent = this.getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            String fac = uri.getQueryParameter("__ysp");
            if (!TextUtils.isEmpty(fac)) {
                // The parameter is Base64-decoded with Base64.DEFAULT flags and turned into a
                // String with the platform default charset.
                yspParam = new String(Base64.decode(fac, Base64.DEFAULT));
            }
        }
        return yspParam;
    }

    /**
     * A value of broadcast changes how a qid push is logged. Any non-empty value also selects its
     * own late branch and triggers BeaconLogger.logOpen.
     */
    @Nullable
    private String getScenarioIdExtra() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        return intent.getStringExtra("_scenario_id");
    }

    /**
     * Only affects the qid branch, where it adds a search result screen when did is also above
     * zero.
     */
    private boolean isCategoryNewlyUpdatePush() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra("category_newly_update_push", false);
    }

    /**
     * Each boolean extra reader returns false when the intent or the extra is absent.
     */
    private boolean isRelatedQuestionKeywordPush() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra("related_question_keyword_push", false);
    }

    /**
     * 未投稿がある旨の通知遷移.
     *
     * @return 未投稿がある旨の通知からの遷移ならばtrue
     */
    private boolean isRemindDraftPush() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra("remind_draft_push", false);
    }

    /**
     * 未投稿の回答がある旨の通知遷移.
     *
     * @return 未投稿の回答がある旨の通知からの遷移ならばtrue
     */
    private boolean isRemindAnswerDraftPush() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra("remind_answer_draft_push", false);
    }

    private boolean isShowCongratulations() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra("showCongratulations", false);
    }

    @Nullable
    private Uri getViewIntentUri() {
        // Every URI reader goes through this method, so deep-link data is seen only for
        // ACTION_VIEW intents. Data on any other action reads as no URI.
        String action = getIntent().getAction();
        if (action != null) {
            if (action.equals("android.intent.action.VIEW")) {
                return getIntent().getData();
            }
        }
        return null;
    }

    /**
     * Null when there is no VIEW URI. startMainFlow compares it with constants using
     * "constant".equals(host), so null is handled.
     */
    private String getUriHost() {
        Uri uri = getViewIntentUri();
        if (uri != null) {
            return uri.getHost();
        }
        return null;
    }

    /**
     * Counts launches up to a cap of five and stops counting once the review dialog is hidden. For
     * example, a stored 4 becomes 5, and a stored 5 stays 5 because 6 is not written. It runs once
     * per login event through prepareAndCheckLogin.
     */
    private void incrementLaunchCount() {
        boolean isHidden = this.preferences.isReviewDialogHidden().get();
        if (!isHidden) {
            int launchCount = this.preferences.reviewDialogCount().get();
            launchCount += 1;
            if (launchCount <= 5) {
                this.preferences.reviewDialogCount().set(launchCount);
            }
        }
    }

    /**
     * The appeal_function_push_function extra picks the target. An empty or missing key opens only
     * Top. functionKeys[0] opens category search above Top. functionKeys[1] opens the post screen,
     * which needs a signed-in user.
     */
    private void handleAppealFunctionPush() {
        String key = getIntent().getStringExtra("appeal_function_push_function");
        if (TextUtils.isEmpty(key)) {
            TopActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
            sendAppealFunctionPushLog(key);
            finish();
        } else if (AppealFunctionModel.functionKeys[0].equals(key)) {
            TopActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
            SearchCategoryActivity_.createBuilder(this).start();
            sendAppealFunctionPushLog(key);
            finish();
        } else if (AppealFunctionModel.functionKeys[1].equals(key)) {
            sendAppealFunctionPushLog(key);
            if (!YJLoginManager.isLoggedIn(YMainActivity.this)) {
                // Login starts with 10011. onActivityResult then opens the draft post screen when
                // YJLoginManager.isLoggedIn is true.
                YJLoginManager.getInstance().startLoginActivity(
                        YMainActivity.this,
                        10011);
                return;
            } else {
                TopActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
                QuestionPostActivity_.intentBuilder(this).start();
                finish();
            }
        }
    }

    /**
     * 1日一回測定が来ているかどうかチェックし、送信していなければ送信する
     */
    private void checkDailyRegister() {
        // The date is formatted with the default locale's date style and compared as a string with
        // the last stored one. Stats go out when the strings differ, including when no value has
        // been stored yet. For example, a second launch on the same day finds equal strings and
        // returns.
        String today = DateFormat.getDateInstance().format(new Date());
        String sentDate = this.preferences.latestSendStats().get();
        if (today.equals(sentDate)) {
            // すでに送っていた場合
            return;
        }
        // The date is stored only after sendRegisterStats returns, so if it throws, the stats are
        // tried again on a later launch.
        sendRegisterStats();
        this.preferences.latestSendStats().set(today);
    }

    private void sendRegisterStats() {
        // Each count from the interest model is sent as a decimal string under the keys keyword,
        // category and package on the register page.
        HashMap<String, String> data = new HashMap<>();
        data.put("keyword", String.valueOf(getInterestModel().countUserItems()));
        data.put("category", String.valueOf(getInterestModel().countNonDefaultItems()));
        data.put("package", String.valueOf(getInterestModel().countInstalledPackageItems()));
        trackPageWithMap("YOUR_SPACE_ID", "", "", "register", data);
    }

    private void sendAppealFunctionPushLog(String opFunction) {
        // appeal_function_push_day defaults to 0 when the extra is missing.
        int day = getIntent().getIntExtra("appeal_function_push_day", 0);
        trackEventWithParam("YOUR_SPACE_ID", "main", "fr", "launch", "launch", "notice");
        LaunchParams.put("push", "local");
        LaunchParams.setType("other");
        AppLogger.putParam(LAUNCH.LOCAL_NOTIFICATION.getIndex(), LAUNCH.LOCAL_NOTIFICATION.getValue());
        AppLogger.getInstance().sendLog("launch", "launch", LAUNCH.LOCAL_NOTIFICATION.getValue(), null, null);

        trackEventWithParam("YOUR_SPACE_ID", "", "", "localpsh", "open", "appeal");
        // The anonymous HashMap subclass captures opFunction and day. opFunction may be null or
        // empty when the push carried no function key.
        trackPageWithMap("YOUR_SPACE_ID", "", "", "apealpsh"
                , new HashMap<String, String>() {{
                    put("opfunc", opFunction);
                    put("opday", String.valueOf(day));
                }});
    }

    /**
     * Runs in two phases. First come the side jobs and logs. Then the inputs are read into locals
     * and the else-if chain takes the first branch that matches, so branch order sets the
     * priority. Branches that return skip the final finish, because they either wait for login or
     * finish in a callback.
     */
    private void startMainFlow() {
        // The approach is recorded from the launching intent before any routing or launch logging.
        jp.co.weltalin.approach.ApproachManager.getInstance(this).setApproach(getIntent());
        // The model reports through its emission whether the appeal notifications were scheduled.
        // Only a true value is tracked, and errors are only logged.
        disposables.add(getAppealFunctionModel()
                .scheduleNotifications(this)
                .subscribe(isSetAppealFunctionNotification -> {
                    if (isSetAppealFunctionNotification) {
                        trackEventWithParam("YOUR_SPACE_ID", "", "", "localpsh", "set", "appeal");
                    }
                }, DebugLog::logThrowable));
        UpdateTopAlarmByDateChangedService.schedule(this);

        if (YJLoginManager.isLoggedIn(this)) {
            // The loginWithApps result is ignored. Only failures are logged.
            subscribeAsync(session ->
                            disposables.add(
                                    getProfileRepository().loginWithApps(session).subscribe(
                                            registerResult -> {
                                            },
                                            DebugLog::logThrowable))
                    , DebugLog::logThrowable);
        }
        int versionCode = AppVersionUtil.getVersionCode(this);
        // pushSyncedVersionCode is written only on a successful sync, so a failure retries on the
        // next launch. For example, with 100 stored and 101 installed a sync runs, and the stored
        // value stays 100 if syncEndpoint fails. If YJLoginManager.isLoggedIn is false, no sync is tried
        // and nothing is stored.
        if (versionCode > this.preferences.pushSyncedVersionCode().get()) {
            if (YJLoginManager.isLoggedIn(this)) {
                subscribeAsync(session ->
                                getUserModel().syncPushSetting(session).subscribe(
                                        result -> this.preferences.pushSyncedVersionCode().set(versionCode),
                                        DebugLog::logThrowable)
                        , DebugLog::logThrowable);
            }
        }

        String scenarioId = getScenarioIdExtra();
        if (scenarioId != null) {
            BeaconLogger.logOpen(this, scenarioId);
        }

        checkDailyRegister();

        HashMap<String, String> noticeRead = getNoticeReadMap();
        if (noticeRead != null) {
            subscribeAsync(session ->
                            disposables.add(
                                    getNoticeModel().markRead(session, noticeRead).subscribe(
                                            result -> {
                                            },
                                            DebugLog::logThrowable))
                    , DebugLog::logThrowable);
        }

        // Once the flag is stored as true it is not computed again. While it is false, each launch
        // asks the interest model again and stores the answer.
        if (!YMainActivity.this.preferences.deletedDefaultInterest().get()) {
            boolean deletedDefaultInterest = YMainActivity.this.getInterestModel().isDefaultInterestDeleted();
            YMainActivity.this.preferences.deletedDefaultInterest().set(deletedDefaultInterest);
        }

        // All routing inputs are read before any branch runs, so the branches see one snapshot of
        // the intent.
        long detailQid = getDetailQidFromUri();
        String host = getUriHost();
        String queStr = getIntent().getDataString();
        long qid = getQidExtra();
        long notificationId = subscribeMaintenance();
        long did = getDidExtra();
        String query = getQueryExtra();
        boolean congratulations = isShowCongratulations();
        boolean isRemindDraft = isRemindDraftPush();
        boolean isRemindAnswerDraft = isRemindAnswerDraftPush();
        String appfr = startPushRegistration();
        boolean isRelatedQuestionKeywordPush = isRelatedQuestionKeywordPush();
        boolean isCategoryNewlyUpdatePush = isCategoryNewlyUpdatePush();
        String event = getEventExtra();

        if (appfr != null) {
            trackEventWithParam("YOUR_SPACE_ID", "main", "fr", "appfr", "appfr", appfr);
        }
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // The permission state and the two local notification preferences are sent as "true" or
        // "false" strings on the ntset page.
        trackPageWithMap("YOUR_SPACE_ID", "", "", "ntset"
                , new HashMap<String, String>() {{
                    put("ntpmss", String.valueOf(notificationManager.areNotificationsEnabled()));
                    put("ntstaff", String.valueOf(preferences.blogNotificationEnabled().get()));
                    put("ntuphome", String.valueOf(preferences.topUpdateNotificationEnabled().get()));
                }});

        // When signed in, the server-side push settings are sent to the same ntset page as a
        // second record. A null result sends nothing.
        if (YJLoginManager.isLoggedIn(this)) {
            subscribeAsync(session ->
                            disposables.add(
                                    getUserModel().fetchPushSetting(session).subscribe(
                                            r -> {
                                                if (r == null) { return; }
                                                trackPageWithMap("YOUR_SPACE_ID", "", "", "ntset", new PushSettingLogParams(this, r));
                                            },
                                            DebugLog::logThrowable))
                    , DebugLog::logThrowable);
        }

        //毎回クリア
        AppLogger.getInstance().clearParams();

        // AppLogger params were cleared just before this, so the putParam calls in the branches
        // below start from an empty set on every launch.
        BuzzWordExtraReceiver buzzWordExtraReceiver = new BuzzWordExtraReceiver(this, getIntent());
        StaffBlogReceiver staffBlogReceiver = new StaffBlogReceiver(this, getIntent());
        // Detail deep link. It has the highest priority and needs no login. The id parameter is
        // checked as a nickname first, and the action opens Top in finish mode, then question
        // detail from qid, then finishes.
        if (detailQid > 0) {
            LaunchParams.put("approach", "detail");
            LaunchParams.setType("other");
            AppLogger.putParam(LAUNCH.APPROACH.getIndex(), LAUNCH.APPROACH.getValue());
            AppLogger.getInstance().sendLog("launch", "launch", LAUNCH.APPROACH.getValue(), null, null);
            verifyThenRun(
                    getDetailIdFromUri(),
                    () -> {
                        TopActivity_.intent(YMainActivity.this)
                                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .setFinishMode(true)
                                .start();
                        QuestionDetailActivity_.intentBuilder(YMainActivity.this)
                                .setQid(detailQid)
                                .setRefresh(true)
                                .setTemplate(getTemplateFromUri())
                                .setLogPrev("from_web")
                                .start();
                        trackEventWithParam("YOUR_SPACE_ID", "main", "fr", "launch", "launch", "deeplink");
                        finish();
                    });
            return;
        } else if ("question".equals(host)) {
            LaunchParams.put("approach", "question");
            LaunchParams.setType("other");
            AppLogger.putParam(LAUNCH.APPROACH.getIndex(), LAUNCH.APPROACH.getValue());
            // The nickname check runs before the category load, and login is checked only in the
            // category callback. If YJLoginManager.isLoggedIn is false, 10012 starts login and
            // onActivityResult loads the category again.
            verifyThenRun(
                    getNicknameFromUri(),
                    () -> loadCategory(getQuestionIdFromUri(), category -> {
                        // Login is checked only after the category has loaded. When signed out,
                        // this activity stays open for the 10012 result, which loads the category
                        // again.
                        if (!YJLoginManager.isLoggedIn(this)) {
                            YJLoginManager.getInstance().startLoginActivity(
                                    this,
                                    10012);
                            return;
                        }
                        openQuestionPost(category);
                        YMainActivity.this.finish();
                    }));
            return;
        } else if ("setting".equals(host)) {
            LaunchParams.put("approach", "setting");
            LaunchParams.setType("other");
            AppLogger.putParam(LAUNCH.APPROACH.getIndex(), LAUNCH.APPROACH.getValue());
            AppLogger.getInstance().sendLog("launch", "launch", LAUNCH.APPROACH.getValue(), null, null);
            TopActivity_.intent(this)
                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .setFinishMode(true)
                    .start();
            SettingActivity_
                    .intent(this)
                    .start();
            trackEventWithParam("YOUR_SPACE_ID", "main", "fr", "launch", "launch", "deeplink");
        } else if ("wakeup".equals(host)) {
            LaunchParams.put("approach", "wakeup");
            LaunchParams.setType("other");
            AppLogger.putParam(LAUNCH.APPROACH.getIndex(), LAUNCH.APPROACH.getValue());
            AppLogger.getInstance().sendLog("launch", "launch", LAUNCH.APPROACH.getValue(), null, null);
            TopActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
            trackEventWithParam("YOUR_SPACE_ID", "main", "fr", "launch", "launch", "deeplink");
        } else if (qid > 0 && notificationId > 0) {
            LaunchParams.setType("push");
            AppLogger.putParam(LAUNCH.REMOTE_NOTIFICATION.getIndex(), LAUNCH.REMOTE_NOTIFICATION.getValue());
            AppLogger.getInstance().sendLog("launch", "launch", LAUNCH.REMOTE_NOTIFICATION.getValue(), null, null);
            TopActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
            AnswerDetailActivity_.intentBuilder(this).setQuestionId(qid).setAnswerId(notificationId).setRefresh(true).start();
            trackEventWithParam("YOUR_SPACE_ID", "main", "fr", "launch", "launch", "notice");
        } else if (qid > 0 && !isRemindAnswerDraft) {
            TopActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
            if (isCategoryNewlyUpdatePush && did > 0) {
                // カテゴリ新着質問更新通知
                SearchResultActivity_.intent(this)
                        .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .category(new CategoryBean(query, did, 0, 0, 0, null, null))
                        .start();
            }
            QuestionDetailActivity_.intentBuilder(this)
                    .setQid(qid)
                    .setRefresh(true)
                    .setShowCongratulations(congratulations)
                    .setLogPrev("push")
                    .start();

            // The scenario id is checked before the event. A broadcast push is logged as remote
            // even if it carries a local event value. Unknown or missing events fall back to
            // remote logging.
            if (scenarioId != null && scenarioId.equals("broadcast")) {
                LaunchParams.setType("push");
                AppLogger.putParam(LAUNCH.REMOTE_NOTIFICATION.getIndex(), LAUNCH.REMOTE_NOTIFICATION.getValue());
                AppLogger.getInstance().sendLog("launch", "launch", LAUNCH.REMOTE_NOTIFICATION.getValue(), null, null);
            } else if ("notice_top_update_open".equals(event)) {
                LaunchParams.put("push", "local");
                LaunchParams.setType("other");
                AppLogger.putParam(LAUNCH.LOCAL_NOTIFICATION.getIndex(), LAUNCH.LOCAL_NOTIFICATION.getValue());
                AppLogger.getInstance().sendLog("launch", "launch", LAUNCH.LOCAL_NOTIFICATION.getValue(), null, null);
                trackEventWithParam("YOUR_SPACE_ID", "", "", "localpsh", "open", "topupd");
            } else if ("notice_top_category_newly_open".equals(event)) {
                LaunchParams.put("push", "local");
                LaunchParams.setType("other");
                AppLogger.putParam(LAUNCH.LOCAL_NOTIFICATION.getIndex(), LAUNCH.LOCAL_NOTIFICATION.getValue());
                AppLogger.getInstance().sendLog("launch", "launch", LAUNCH.LOCAL_NOTIFICATION.getValue(), null, null);
                trackEventWithParam("YOUR_SPACE_ID", "", "", "localpsh", "open", "top_category_newly");
            } else {
                LaunchParams.setType("push");
                AppLogger.putParam(LAUNCH.REMOTE_NOTIFICATION.getIndex(), LAUNCH.REMOTE_NOTIFICATION.getValue());
                AppLogger.getInstance().sendLog("launch", "launch", LAUNCH.REMOTE_NOTIFICATION.getValue(), null, null);
            }

            trackEventWithParam("YOUR_SPACE_ID", "main", "fr", "launch", "launch", "notice");
        } else if (isRemindDraft) {
            LaunchParams.put("push", "local");
            LaunchParams.setType("other");
            AppLogger.putParam(LAUNCH.LOCAL_NOTIFICATION.getIndex(), LAUNCH.LOCAL_NOTIFICATION.getValue());
            if (!YJLoginManager.isLoggedIn(this)) {
                YJLoginManager.getInstance().startLoginActivity(
                        this,
                        10009);
                return;
            }
            openDraftQuestionPost();
        } else if (qid > 0 && isRemindAnswerDraft) {
            LaunchParams.put("push", "local");
            LaunchParams.setType("other");
            AppLogger.putParam(LAUNCH.LOCAL_NOTIFICATION.getIndex(), LAUNCH.LOCAL_NOTIFICATION.getValue());
            // 未ログインの場合はログインを表示する
            if (!YJLoginManager.isLoggedIn(this)) {
                YJLoginManager.getInstance().startLoginActivity(
                        this,
                        10016);
                return;
            }
            refreshUserData();
        } else if (AppealFunctionModel.isAppealPush(getIntent())) {
            // アピール通知起動
            handleAppealFunctionPush();
            return;
        } else if (buzzWordExtraReceiver.hasFromExtra()) {
            buzzWordExtraReceiver.trackLaunch();
            // Only a post-button click needs login. The notification is cancelled before login
            // starts, and the 10013 result repeats handleClick.
            if (buzzWordExtraReceiver.isFromPostButton() && !YJLoginManager.isLoggedIn(this)) {
                buzzWordExtraReceiver.cancelNotification();
                YJLoginManager.getInstance().startLoginActivity(
                        this,
                        10013);
                return;
            }
            buzzWordExtraReceiver.handleClick();
        } else if (staffBlogReceiver.hasStaffBlogExtra()) {
            staffBlogReceiver.trackLocalNotification();
            staffBlogReceiver.openStaffBlog();
        } else if (isRelatedQuestionKeywordPush) {
            TopActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
            SearchResultActivity_.intent(this)
                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .query(query)
                    .sort("updated")
                    .start();
            LaunchParams.put("push", "local");
            LaunchParams.setType("other");
            AppLogger.putParam(LAUNCH.LOCAL_NOTIFICATION.getIndex(), LAUNCH.LOCAL_NOTIFICATION.getValue());
            AppLogger.getInstance().sendLog("launch", "launch", LAUNCH.LOCAL_NOTIFICATION.getValue(), null, null);
            trackEventWithParam("YOUR_SPACE_ID", "", "", "localpsh", "open", "related_question_keyword");
        } else if (UrlUtils.hasItemUrl(queStr)) {
            // A web item URL opens question detail directly, without starting Top first. The id is
            // parsed from the full intent data string and the __ysp value is passed along.
            QuestionDetailActivity_.intentBuilder(this)
                    .setQid(UrlUtils.parseIdFromUrl(queStr))
                    .setLogPrev("from_web")
                    .setYspParam(getYspParam())
                    .start();
            trackEventWithParam("YOUR_SPACE_ID", "main", "fr", "launch", "launch", "deeplink");
            LaunchParams.setType("web");
            AppLogger.putParam(LAUNCH.WEB2APP.getIndex(), LAUNCH.WEB2APP.getValue());
            AppLogger.getInstance().sendLog("launch", "launch", LAUNCH.WEB2APP.getValue(), null, null);
        } else if (UrlUtils.hasLinkPattern(queStr)) {
            // A link pattern opens Top without FLAG_ACTIVITY_CLEAR_TOP.
            TopActivity_.intent(this).start();
            trackEventWithParam("YOUR_SPACE_ID", "main", "fr", "launch", "launch", "deeplink");
            LaunchParams.setType("web");
            AppLogger.putParam(LAUNCH.WEB2APP.getIndex(), LAUNCH.WEB2APP.getValue());
            AppLogger.getInstance().sendLog("launch", "launch", LAUNCH.WEB2APP.getValue(), null, null);
        } else if (!TextUtils.isEmpty(scenarioId)) {
            TopActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
            trackEventWithParam("YOUR_SPACE_ID", "main", "fr", "launch", "launch", "notice");
            LaunchParams.setType("push");
            AppLogger.putParam(LAUNCH.REMOTE_NOTIFICATION.getIndex(), LAUNCH.REMOTE_NOTIFICATION.getValue());
            AppLogger.getInstance().sendLog("launch", "launch", LAUNCH.REMOTE_NOTIFICATION.getValue(), null, null);
        } else if (this.preferences.isTutorialShown().get()) {
            TopActivity_.intent(this).start();
            trackEventWithParam("YOUR_SPACE_ID", "main", "fr", "launch", "launch", "direct");
            LaunchParams.setType("icon");
            AppLogger.putParam(LAUNCH.HOME.getIndex(), LAUNCH.HOME.getValue());
            AppLogger.getInstance().sendLog("launch", "launch", LAUNCH.HOME.getValue(), null, null);
        } else {
            // This is the first launch before the tutorial. The flag is stored before the tutorial
            // starts.
            this.preferences.isFirstLoginAppealNeeded().set(true);
            TutorialActivity_.intent(this).start();
            trackEventWithParam("YOUR_SPACE_ID", "main", "fr", "launch", "launch", "direct");
            LaunchParams.setType("icon");
            AppLogger.putParam(LAUNCH.HOME.getIndex(), LAUNCH.HOME.getValue());
            AppLogger.getInstance().sendLog("launch", "launch", LAUNCH.HOME.getValue(), null, null);
        }

        // Reached by every branch that did not return, so this activity never stays in the back
        // stack after routing.
        YMainActivity.this.finish();
    }

    /**
     * Compares the server's versionCode with the installed one. For example, server 120 against
     * installed 118 shows the dialog, and 118 against 118 runs the action. A failed request also
     * runs the action, so the check never blocks a launch.
     */
    private void checkForceUpdate(@NonNull Action action) {
        disposables.add(VersionCheckRequest.create()
                .build()
                .fetch()
                .subscribe(response -> {
                            if (response.getApplicationInfo().getVersionCode() > AppVersionUtil.getVersionCode(this)) {
                                // The dialog cannot be cancelled. Its only button opens the store
                                // URL from the response and finishes, so the action does not run
                                // while an update is required.
                                AlertDialog alertDialog = new AlertDialog.Builder(this)
                                        .setTitle(R.string.alert_new_version_title)
                                        .setMessage(getResources().getString(R.string.alert_new_version_message))
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.alert_new_version_ok)
                                                , (dialog, which) -> {
                                                    startActivity(
                                                            new Intent(Intent.ACTION_VIEW).setData(Uri.parse(response.getApplicationInfo().getStoreUrl()))
                                                    );
                                                    YMainActivity.this.finish();
                                                }
                                        ).create();
                                alertDialog.show();
                            } else {
                                action.run();
                            }
                        }
                        , e -> action.run()
                ));
    }

    /**
     * Confirms the session with a profile fetch. On success it calls startMainFlow directly. Error
     * code 1601 goes to reloadAfterLogin with the action. Any other error shows a dialog that
     * cannot be cancelled, whose buttons retry this method or finish.
     */
    private void fetchAndRetry(@NonNull Action action) {
        subscribeAsync(
                session ->
                        disposables.add(getProfileRepository().getProfile(session).subscribe(me -> {
                                    this.startMainFlow();
                                }
                                , error -> {
                                    if (error instanceof ChiebukuroApiException
                                            && ((ChiebukuroApiException) error).getErrorCode() == 1601) {
                                        reloadAfterLogin(action);
                                    } else {
                                        new AlertDialog.Builder(this)
                                                .setTitle(R.string.alert_network_error_title)
                                                .setMessage(R.string.alert_network_error_message)
                                                .setPositiveButton(R.string.alert_network_positive_button
                                                        , (dialog, which) -> fetchAndRetry(action))
                                                .setNegativeButton(R.string.alert_network_negative_button
                                                        , (dialog, which) -> YMainActivity.this.finish())
                                                .setCancelable(false)
                                                .show();
                                    }
                                }))
                , DebugLog::logThrowable);
    }

    /**
     * Runs on each login event before the main flow.
     */
    private void prepareAndCheckLogin(@NonNull Action action) {
        // ログイン前にアプリ起動回数カウントアップ
        incrementLaunchCount();

        NotificationOfficialBlogService.enqueue(this);
        // MfnSettings.init is called before load, and the next step waits for the load callback.
        MfnSettings.init();
        MfnSettings.load(this, response -> {
            // The profile is fetched only for a signed-in user. A signed-out launch goes straight
            // to the action, and any exception it throws is only logged.
            if (YJLoginManager.isLoggedIn(this)) {
                fetchAndRetry(action);
            } else {
                try {
                    action.run();
                } catch (Exception e) {
                    DebugLog.logThrowable(e);
                }
            }
        });
    }

    /**
     * Loads the category by id and passes it to callback. A failure shows a dialog that cannot be
     * cancelled. Its positive button calls this method again with the same id and callback, adding
     * a new subscription, and its negative button finishes the activity.
     */
    private void loadCategory(long id, Consumer<CategoryBean> callback) {
        disposables.add(getCategoryModel().loadCategoryById(id).subscribe(callback, e -> {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.alert_network_error_title)
                    .setMessage(R.string.alert_network_error_message)
                    .setPositiveButton(R.string.alert_network_positive_button
                            , (dialog, which) -> loadCategory(id, callback))
                    .setNegativeButton(R.string.alert_network_negative_button
                            , (dialog, which) -> YMainActivity.this.finish())
                    .setCancelable(false)
                    .show();
        }));
    }
}
