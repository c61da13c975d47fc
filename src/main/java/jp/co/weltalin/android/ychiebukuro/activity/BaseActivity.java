/*
 * Abstract base for the app's activities, giving each subclass shared plumbing. Data access goes
 * through the application's ModelProvider, and every Rx subscription goes into one
 * CompositeDisposable that is disposed in onDestroy. onCreate installs a keyboard layout listener
 * and a login broadcast receiver; onStart registers that receiver, shows any new maintenance
 * notice and runs checkLogin; onStop unregisters the receiver. checkLogin leads to
 * checkAccountChange, which compares the logged-in profile nickname with the stored one and calls
 * refreshUserData on a mismatch. Error display, token-driven profile refresh and analytics helpers
 * share a single lazily created AnalyticsTracker.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;
import com.smrtbeat.SmartBeat;

import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.YMainActivity;
import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.bean.ProfileBean;
import jp.co.weltalin.android.ychiebukuro.common.util.AnalyticsTracker;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.RxSingleUtils;
import jp.co.weltalin.android.ychiebukuro.fragment.BindingMessageDialogFragment;
import jp.co.weltalin.android.ychiebukuro.fragment.MessageDialogFragment;
import jp.co.weltalin.android.ychiebukuro.fragment.RateAppDialog;
import jp.co.weltalin.android.ychiebukuro.fragment.RateAppDialogBase;
import jp.co.weltalin.android.ychiebukuro.model.AppealFunctionModel;
import jp.co.weltalin.android.ychiebukuro.model.AnswerListModel;
import jp.co.weltalin.android.ychiebukuro.model.AnswerPostModel;
import jp.co.weltalin.android.ychiebukuro.model.CampaignModel;
import jp.co.weltalin.android.ychiebukuro.model.CategoryModel;
import jp.co.weltalin.android.ychiebukuro.model.CategoryNameModel;
import jp.co.weltalin.android.ychiebukuro.model.DraftAnswerRepository;
import jp.co.weltalin.android.ychiebukuro.model.DraftReplyRepository;
import jp.co.weltalin.android.ychiebukuro.model.HistoryModel;
import jp.co.weltalin.android.ychiebukuro.model.InterestModel;
import jp.co.weltalin.android.ychiebukuro.model.ModelProvider;
import jp.co.weltalin.android.ychiebukuro.model.NoticeModel;
import jp.co.weltalin.android.ychiebukuro.model.ProfileModel;
import jp.co.weltalin.android.ychiebukuro.model.ProfileRepository;
import jp.co.weltalin.android.ychiebukuro.model.QuestionListModel;
import jp.co.weltalin.android.ychiebukuro.model.QuestionRepository;
import jp.co.weltalin.android.ychiebukuro.model.QuestionSearchModel;
import jp.co.weltalin.android.ychiebukuro.model.UserModel;
import jp.co.weltalin.android.ychiebukuro.network.exception.ApiException;
import jp.co.weltalin.android.ychiebukuro.network.exception.ChiebukuroApiException;
import jp.co.weltalin.android.ychiebukuro.network.exception.DuplicateRequestException;
import jp.co.weltalin.android.ychiebukuro.network.exception.YJDNException;
import jp.co.weltalin.android.ychiebukuro.network.SharedLoginHelper;
import jp.co.weltalin.android.ychiebukuro.service.ChiebukuroRegistrationIntentService;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;
import jp.co.weltalin.android.yssens.YSSensList;
import jp.co.weltalin.yconnect.YJLoginManager;

/**
 * Several branches test `this` against concrete subclasses (TutorialActivity, YMainActivity,
 * MyChiebukuroActivity, QuestionDetailActivity) to switch shared behaviour off or change it for
 * those screens.
 */
abstract public class BaseActivity extends AppCompatActivity {
    /**
     * The spinner is shown when this method is called, not when the returned Single is subscribed.
     * Dismissal is handed to RxSingleUtils.withFinallyAction as the finishing action, so the
     * dialog stays up until the wrapped Single has been subscribed and ends.
     */
    public <T> Single<T> withProgress(Single<T> observable) {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(getString(R.string.loading));
        pd.show();
        return RxSingleUtils.withFinallyAction(observable, () -> {
            // Android's dismiss can throw IllegalArgumentException when the dialog's window is no
            // longer attached, for example after the activity is gone. The exception is logged so
            // a late completion cannot crash.
            try {
                pd.dismiss();
            } catch (IllegalArgumentException iae) {
                DebugLog.logThrowable(iae);
            }
        });
    }

    /**
     * The cast assumes the manifest's application class is ChiebukuroApplication; any other
     * Application type would throw ClassCastException here.
     */
    private ChiebukuroApplication getApp() {
        return (ChiebukuroApplication)getApplication();
    }

    private ModelProvider getModelProvider() {
        return getApp().getModel();
    }

    /**
     * These accessors delegate to the shared ModelProvider.
     */
    protected DraftAnswerRepository getDraftAnswerRepository() {
        return getModelProvider().getDraftAnswerRepository();
    }

    protected DraftReplyRepository getDraftReplyRepository() {
        return getModelProvider().getDraftReplyRepository();
    }

    protected AnswerListModel getAnswerListModel() {
        return getModelProvider().getAnswerListModel();
    }

    /**
     * Two getters return a HistoryModel. This one and getSearchHistoryModel call different
     * provider methods, so a caller must pick the one for its own screen.
     */
    protected HistoryModel getHomeSearchHistoryModel() {
        return getModelProvider().getHomeSearchHistoryModel();
    }

    protected InterestModel getInterestModel() {
        return getModelProvider().getInterestModel();
    }

    protected CampaignModel getCampaignModel() {
        return getModelProvider().getCampaignModel();
    }

    protected NoticeModel getNoticeModel() {
        return getModelProvider().getNoticeModel();
    }

    protected UserModel getUserModel() {
        return getModelProvider().getUserModel();
    }

    protected QuestionRepository getQuestionRepository() {
        return getModelProvider().getQuestionRepository();
    }

    protected QuestionSearchModel getQuestionSearchModel() {
        return getModelProvider().getQuestionSearchModel();
    }

    protected ProfileModel getProfileModel() {
        return getModelProvider().getProfileModel();
    }

    protected CategoryNameModel getCategoryNameModel() {
        return getModelProvider().getCategoryNameModel();
    }

    protected QuestionListModel getQuestionListModel() {
        return getModelProvider().getQuestionListModel();
    }

    protected HistoryModel getSearchHistoryModel() {
        return getModelProvider().getSearchHistoryModel();
    }

    protected AppealFunctionModel getAppealFunctionModel() {
        return getModelProvider().getAppealFunctionModel();
    }

    protected AnswerPostModel getAnswerPostModel() {
        return getModelProvider().getAnswerPostModel();
    }

    protected ProfileRepository getProfileRepository() {
        return getModelProvider().getProfileRepository();
    }

    protected CategoryModel getCategoryModel() {
        return getModelProvider().getCategoryModel();
    }

    /**
     * Holds every subscription this class and its subclasses start. It is handed to
     * disposables.dispose() in onDestroy before the superclass call.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Runs on every onStart. The id stored in AppPreferences keeps a maintenance notice from
     * showing again once a dialog for that id has been shown.
     */
    private void subscribeMaintenance() {
        if (this instanceof TutorialActivity || this instanceof YMainActivity) {
            return;
        }

        AppPreferences appPreferences = new AppPreferences(this);
        disposables.add(getCampaignModel().getCurrentCampaign()
                .subscribe(maintenance -> {
                    // already shown for this maintenance notice
                    if (maintenance.getId() == appPreferences.maintenanceId().get()) {
                        return;
                    }

                    // The notice body and link travel to the dialog fragment as arguments under
                    // the keys "body" and "url".
                    Bundle args = new Bundle();
                    args.putString("body", maintenance.getBody());
                    args.putString("url", maintenance.getUrl());
                    MessageDialogFragment dialogFragment = BindingMessageDialogFragment.builder().build();
                    dialogFragment.setArguments(args);
                    dialogFragment.show(getSupportFragmentManager(), "MaintenanceDialogFragment");

                    // The id is saved only after show() has been called, so a notice whose dialog
                    // was never shown is offered again on the next start.
                    appPreferences.maintenanceId().set(maintenance.getId());
                }, DebugLog::logThrowable));
    }


    /**
     * Fetches the login token through subscribeAsync and only logs a failure, so onSuccess is
     * skipped entirely when no token can be obtained.
     */
    protected void subscribeString(Consumer<? super String> onSuccess) {
        subscribeAsync(onSuccess, DebugLog::logThrowable);
    }

    /**
     * Retry hook for showErrorDialog. Unlike Rx's Action, its execute() declares no checked
     * exception, so dialog and Snackbar listeners can call it directly.
     */
    public interface ActionCallback {
        void execute();
    }

    /**
     * Passes a null retry, so any error outside the ChiebukuroApiException and matched
     * YJDNException branches ends in the generic network Toast.
     */
    protected void handleError(Throwable throwable) {
        handleErrorWithRetry(throwable, null, false);
    }

    /**
     * The retry action runs only after a successful refresh, and it may be null. Only a
     * ChiebukuroApiException with code 1601, while YJLoginManager.isLoggedIn(this) is true, falls back to
     * reloadAfterLogin with the same action. Every other error is ignored.
     */
    protected void refreshAndRetry(Action retryAction) {
        // The token callback starts a second subscription that forces a profile refresh (second
        // argument true) behind the spinner. That subscription is also added to disposables, so it
        // is cancelled in onDestroy.
        subscribeString(oAuthToken -> disposables.add(withProgress(getProfileRepository().getProfileOrCached(oAuthToken, true))
                .subscribe(ok -> {
                    if (retryAction != null) {
                        retryAction.run();
                    }
                }, e -> {
                    if (e instanceof ChiebukuroApiException) {
                        // Only the value 1601 from getErrorCode is acted on, whatever the
                        // variable's name suggests.
                        int httpStatusCode = ((ChiebukuroApiException) e).getErrorCode();
                        if (YJLoginManager.isLoggedIn(this) &&
                                httpStatusCode == 1601) {
                            reloadAfterLogin(retryAction);
                        }
                    }
                })
        ));
    }

    protected void reloadAfterLogin(Action retryAction) {
        // On success, a non-null retryAction runs; otherwise the result is dropped by an empty
        // consumer.
        subscribeString(oAuthToken -> disposables.add(withProgress(getProfileRepository().registerMember(oAuthToken))
                        .subscribe(retryAction != null ? r -> retryAction.run() : r -> {
                        }, e -> {
                            // Retry calls this method again with the same action, so the
                            // register-and-retry cycle repeats until registerMember succeeds or
                            // the user cancels.
                            DialogInterface.OnClickListener listener = (dialog, which) -> {
                                reloadAfterLogin(retryAction);
                            };
                            // setCancelable(false) means back or an outside tap cannot dismiss it:
                            // the user must retry or cancel, and cancelling finishes the activity.
                            new AlertDialog.Builder(this)
                                    .setTitle(R.string.network_error_title)
                                    .setMessage(R.string.error_logged_in)
                                    .setPositiveButton(R.string.common_retry, listener)
                                    .setNegativeButton(R.string.common_cancel, (dialog, which) -> {
                                        finish();
                                    })
                                    .setCancelable(false)
                                    .show();
                        }
                )
        ));
    }

    /**
     * A null anchor makes showErrorDialog attach any Snackbar to the activity's content view.
     */
    protected void handleErrorWithRetry(Throwable throwable, ActionCallback retryAction, final boolean displaySeparateAlert) {
        showErrorDialog(throwable, retryAction, displaySeparateAlert, null);
    }

    /**
     * Checks run in order: duplicates are dropped, API errors get their own message and return,
     * and only the rest reach the retry UI chosen by retryAction and displaySeparateAlert.
     */
    public void showErrorDialog(Throwable throwable, ActionCallback retryAction, final boolean displaySeparateAlert, View anchor) {
        // Duplicate-request errors are neither logged nor reported to SmartBeat; the method ends
        // silently.
        if (throwable instanceof DuplicateRequestException) {
            return;
        }
        DebugLog.logThrowable(throwable);

        // This branch always returns, so a ChiebukuroApiException never shows a retry option even
        // when retryAction is given.
        if (throwable instanceof ChiebukuroApiException) {
            String errorMessage = ((ChiebukuroApiException) throwable).getErrorDetail();
            if (displaySeparateAlert) {
                if (!isFinishing()) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.api_error_title)
                            .setMessage(errorMessage)
                            .setPositiveButton(R.string.common_ok, null)
                            .show();
                }
            } else {
                // Without a separate alert, the server's error detail is shown only when
                // getCallingActivity() is non-null, that is, when the activity was started for a
                // result; otherwise the user sees nothing.
                if (getCallingActivity() != null) {
                    Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
            SmartBeat.logHandledException(this, throwable);
            return;
        } else if (throwable instanceof YJDNException) {
            SmartBeat.logHandledException(this, throwable);
            // Only these three exact message texts get their own Toast and return. Any other YJDN
            // message breaks out and falls through to the generic retry handling below.
            switch (((YJDNException) throwable).getErrorMessage()) {
                case "Internal server error":
                    Toast.makeText(this, R.string.yjdn_internal_server_error, Toast.LENGTH_SHORT).show();
                    return;

                case "Your Request was Forbidden":
                    Toast.makeText(this, R.string.yjdn_forbidden, Toast.LENGTH_SHORT).show();
                    return;

                case "Please provide valid credentials. Bearer realm=\"yahooapis.jp\", error=\"invalid_token\", error_description=\"invalid token format\"":
                    Toast.makeText(this, R.string.yjdn_access_token_expired, Toast.LENGTH_SHORT).show();
                    return;
                default:
                    break;
            }
        } else if (throwable instanceof ApiException) {
            SmartBeat.logHandledException(this, throwable);
        }

        // With no retry action there is nothing to offer, so a short Toast is shown whatever
        // displaySeparateAlert says.
        if (retryAction == null) {
            Toast.makeText(this, R.string.network_error_message_common, Toast.LENGTH_SHORT).show();
        } else if (displaySeparateAlert) {
            // Skipped while the activity is finishing, because building a dialog on a closing
            // window can fail.
            if (!isFinishing()) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.error_internet_connection_title)
                        .setMessage(R.string.error_internet_connection)
                        .setPositiveButton(R.string.common_retry, (dialog1, which) -> {
                            retryAction.execute();
                        })
                        .setNegativeButton(R.string.common_cancel, null)
                        .show();
            }
        } else {
            View rootView = anchor != null ? anchor : findViewById(android.R.id.content);
            // On QuestionDetailActivity, while a bottom ad of positive height is visible, the
            // Snackbar is anchored to the ad container so it appears above the ad, and the method
            // returns. In every other case it falls through to the plain Snackbar below.
            if (this instanceof QuestionDetailActivity) {
                QuestionDetailActivity qda = ((QuestionDetailActivity) this);
                if (qda.bottomAdHeight > 0) {
                    FrameLayout bottomAdContainer = qda.bottomAdContainer;
                    if (bottomAdContainer != null && bottomAdContainer.getVisibility() == View.VISIBLE) {
                        Snackbar snackbar = Snackbar.make(rootView, R.string.network_error_message_common, Snackbar.LENGTH_LONG);
                        snackbar.setAction(R.string.common_retry, v -> {
                            retryAction.execute();
                        });
                        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.snackbar_action));
                        // Tells the Snackbar not to add the system gesture inset to its bottom
                        // margin.
                        snackbar.setGestureInsetBottomIgnored(true);
                        snackbar.setAnchorView(bottomAdContainer);
                        snackbar.show();
                        return;
                    }
                }
            }

            Snackbar snackbar = Snackbar.make(rootView, R.string.network_error_message_common, Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.common_retry, v -> {
                retryAction.execute();
            });
            snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.snackbar_action));
            snackbar.setGestureInsetBottomIgnored(true);
            snackbar.show();
        }
    }

    /**
     * Every token subscription goes into disposables, so token callbacks that arrive after
     * onDestroy never run.
     */
    protected void subscribeAsync(Consumer<? super String> onSuccess, Consumer<Throwable> onError) {
        disposables.add(SharedLoginHelper
                .from(this)
                .withContext(this)
                .subscribe(onSuccess, onError));
    }

    /**
     * Passes a fresh empty map, so the pagetype and conttype entries added by trackScreenWithFlag
     * never leak into a caller's map; the page view is tracked with sensitive set to true.
     */
    protected void trackPage(String pageNameSuffix, String pageType, String contentType) {
        trackScreenWithFlag(pageNameSuffix, pageType, contentType, new HashMap<String, String>(), null, true);
    }

    /**
     * Like every track method here, this builds mTracker only if none exists. For example, after
     * trackPageSimple("A", ...), a later trackEventWithParam("B", "c", "a", ...) reuses the
     * tracker built with "A" and no category or action; the later page name and constructor
     * arguments are ignored.
     */
    protected void trackActionMap(String pageName, String category, String action, String opt1, HashMap<String, String> params) {
        if (mTracker == null) {
            mTracker = new AnalyticsTracker(this, pageName);
        }

        mTracker.trackClick(category, action, opt1, params);
    }

    protected void trackAction(String pageName, String category, String action, String opt1, String paramKey, String paramValue) {
        if (mTracker == null) {
            mTracker = new AnalyticsTracker(this, pageName);
        }

        HashMap<String, String> params = new HashMap<>();
        params.put(paramKey, paramValue);
        mTracker.trackClick(category, action, opt1, params);
    }

    /**
     * The caller's additionalParams map is changed in place, since trackScreenWithFlag writes
     * pagetype and conttype into it.
     */
    protected void trackScreen(String screenNameSuffix, String pageType, String contentType, HashMap<String, String> additionalParams, YSSensList ysSensList) {
        trackScreenWithFlag(screenNameSuffix, pageType, contentType, additionalParams, ysSensList, true);
    }

    protected void trackEventWithParam(String pageName, String category, String action, String opt1, String paramKey, String paramValue) {
        if (mTracker == null) {
            mTracker = new AnalyticsTracker(this, pageName, category, action);
        }

        HashMap<String, String> params = new HashMap<>();
        params.put(paramKey, paramValue);
        mTracker.trackEvent(opt1, params);
    }

    protected void trackPageWithMap(String pageName, String category, String action, String opt1, HashMap<String, String> params) {
        if (mTracker == null) {
            mTracker = new AnalyticsTracker(this, pageName, category, action);
        }

        mTracker.trackEvent(opt1, params);
    }

    protected void trackPageSimple(String pageName, String category, String action) {
        if (mTracker == null) {
            mTracker = new AnalyticsTracker(this, pageName);
        }

        mTracker.trackClick(category, action);
    }

    /**
     * additionalParams must be non-null because it is written to before any check. The map reaches
     * the tracker only through the constructor, so if mTracker already exists the added pagetype
     * and conttype entries are not passed on by this call.
     */
    protected void trackScreenWithFlag(String screenNameSuffix, String pageType, String contentType, HashMap<String, String> additionalParams, YSSensList ysSensList, boolean sensitive) {
        if (!TextUtils.isEmpty(pageType)) {
            additionalParams.put("pagetype", pageType);
        }
        if (!TextUtils.isEmpty(contentType)) {
            additionalParams.put("conttype", contentType);
        }
        if (mTracker == null) {
            mTracker = new AnalyticsTracker(this, screenNameSuffix, additionalParams);
        }
        mTracker.trackPageView(sensitive, ysSensList);
    }

    /**
     * Empty by default. The layout listener calls this on every layout pass while the keyboard is
     * judged open, so an override may run many times for one keyboard appearance.
     */
    protected void onKeyboardShown() {
    }

    protected void onKeyboardHidden() {
    }

    /**
     * Created lazily by whichever track method runs first and reused for the activity's lifetime;
     * null until then.
     */
    private AnalyticsTracker mTracker = null;

    /**
     * May return null if no track method has run yet.
     */
    public AnalyticsTracker getTracker() {
        return mTracker;
    }

    /**
     * Does nothing until some track method has created the tracker, so parameters added before the
     * first tracking call are dropped.
     */
    public void trackCustomParams(HashMap<String, String> params) {
        if (mTracker == null) {
            return;
        }
        mTracker.addParams(params);
    }

    protected Uri launchImagePicker(int requestCode) {
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // fileUrlにはカメラで保存された写真のURIが入ります
        String fileName = System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri fileUrl = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUrl);
        Intent chooserIntent = Intent.createChooser(galleryIntent, getResources().getString(R.string.select_picture));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});

        startActivityForResult(chooserIntent, requestCode);

        return fileUrl;
    }

    /**
     * Created in onCreate, registered in onStart and unregistered in onStop, so it is active only
     * while the activity is started.
     */
    private BroadcastReceiver loginReceiver = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these request codes are handled here, and resultCode and data are never read: login
        // state alone decides what happens. Other codes do nothing in this method.
        switch (requestCode) {
            case 10003:
                if (YJLoginManager.isLoggedIn(this)) {
                    Toast.makeText(this, R.string.logined_question, Toast.LENGTH_SHORT).show();
                    refreshUserData();
                }
                break;
            case 10005:
            case 10027:
                // Unlike 10003, the refresh below runs whatever YJLoginManager.isLoggedIn(this) returns.
                if (YJLoginManager.isLoggedIn(this)) {
                    Toast.makeText(this, R.string.logined_best, Toast.LENGTH_SHORT).show();
                }
                refreshUserData();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SmartBeat.leaveBreadcrumbs(getClass().getSimpleName());

        // Each global layout compares the content view's height with the root view's height. With
        // a 1920 px root, a 1200 px content view gives 3600 < 3840, which counts as keyboard
        // shown; a 1500 px content view gives 4500 >= 3840, which counts as hidden. Multiplying
        // both sides avoids integer-division rounding.
        final View rootView = findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int keyboardHeight = rootView.getHeight();
            int screenHeight = rootView.getRootView().getHeight();

            // the content view shrinks below two thirds of the root view while the keyboard is open
            Boolean isKeyboardHidden = (keyboardHeight * 3 >= screenHeight * 2);
            if (!isKeyboardHidden) {
                onKeyboardShown();
            } else {
                onKeyboardHidden();
            }
        });

        // When the push-registration-complete broadcast arrives, the login and account check runs
        // again.
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checkLogin();
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Disposing before super.onDestroy cancels every pending subscription before the activity
        // tears down. A CompositeDisposable that has been disposed also disposes anything added to
        // it afterwards.
        disposables.dispose();

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with activityStop in onStop; both use the same activity instance.
        jp.co.weltalin.android.yssens.LaunchParams.activityStart(this);
        subscribeMaintenance();
        // Local-only broadcast for the "intent_registration_push_complete" action; it must be
        // unregistered in onStop to match this registration.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver,
                new IntentFilter("intent_registration_push_complete"));
        checkLogin();
    }

    @Override
    protected void onStop() {
        jp.co.weltalin.android.yssens.LaunchParams.activityStop(this);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        super.onStop();
    }

    /**
     * Returns early if the activity is finishing or the user has hidden the review dialog.
     * Otherwise the review counter is reset to 0 before the dialog is added.
     */
    protected void showReviewDialog() {
        if (isFinishing()) {
            return;
        }

        AppPreferences appPreferences = new AppPreferences(this);
        if (appPreferences.isReviewDialogHidden().get()) {
            return;
        }

        appPreferences.reviewDialogCount().set(0);
        RateAppDialogBase dialogFragment = RateAppDialog.builder().build();

        // commit() throws IllegalStateException once the activity state has been saved; that case
        // is logged and the dialog is simply not shown.
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(dialogFragment, "ReviewAppealDialogFragment");
            transaction.commit();
        } catch (IllegalStateException e) {
            DebugLog.logThrowable(e);
        }
    }

    /**
     * Skipped for the tutorial, main and My Chiebukuro screens; every other activity runs the
     * account check on each start and on each push-registration broadcast.
     */
    private void checkLogin() {
        if (this instanceof TutorialActivity || this instanceof YMainActivity || this instanceof MyChiebukuroActivity) {
            return;
        }

        checkAccountChange();
    }

    /**
     * This is a one-time check. The flag is set when there is no nickname, no token, or
     * YJLoginManager.isLoggedIn(this) is false. Otherwise it is set on the first successful profile fetch,
     * so a failed fetch retries on the next start.
     */
    protected void checkAccountChange() {
        AppPreferences appPreferences = new AppPreferences(this);
        if (appPreferences.didUpdateProfileAfterApril2020().get()) {
            return;
        }

        // The early-exit check needs both a stored nickname and a non-empty token, and the user
        // must be logged in.
        String token = YJLoginManager.getInstance().getAccessToken(this);
        String registeredNickName = appPreferences.registrationNickname().get();
        if (TextUtils.isEmpty(registeredNickName) ||
                TextUtils.isEmpty(token) ||
                !YJLoginManager.isLoggedIn(this)
        ) {
            appPreferences.didUpdateProfileAfterApril2020().set(true);
            return;
        }

        ProfileRepository profileRepository = getProfileRepository();
        disposables.add(
                profileRepository.getProfile(token).subscribe((Consumer<ProfileBean>) p -> {
                    // The flag is set before the nickname comparison, so the mismatch dialog
                    // appears at most once even if the user dismisses it. A null nickname from the
                    // server compares as different, because registeredNickName is non-empty here.
                    appPreferences.didUpdateProfileAfterApril2020().set(true);
                    String newNickName = p.getNickname();
                    // logged in with a different account than the registered one
                    if (!registeredNickName.equals(newNickName)) {
                        // User data is cleared before the dialog is built, so the refresh happens
                        // even if the dialog is never acknowledged.
                        refreshUserData();

                        String title = getResources().getString(R.string.other_account_login_title, newNickName);
                        String message = getResources().getString(R.string.other_account_login_message, newNickName);

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder
                                .setTitle(title)
                                .setMessage(message)
                                .setPositiveButton(R.string.common_ok, null)
                                .setCancelable(false)
                                .show();
                    }
                }, DebugLog::logThrowable)
        );
    }

    /**
     * Order: notifications are cleared, push registration is restarted (only when Play services is
     * available), then cached profile data is cleared.
     */
    private void refreshUserData() {
        getNoticeModel().clearNotifications();
        startPushRegistration();
        getProfileRepository().clearAll();
    }

    private void startPushRegistration() {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(this);
        // Any status other than SUCCESS, including ones the user could resolve, skips registration
        // without telling the user.
        if (result != ConnectionResult.SUCCESS) {
            return;
        }
        ChiebukuroRegistrationIntentService.startRegistration(this);
    }
}
