/*
 * Drives the question-posting screen: it sets up the toolbar, logging, category state, text
 * counter, draft restore and profile display, then reacts to edits, taps and activity results
 * until the question is posted or the screen closes. Each edit can trigger category suggestions at
 * length thresholds, toggles the post button against the 5–2000 character rule, and is debounced
 * into an abuse check that shows or hides the alert views. Category changes in the shared question
 * search model redraw the category label and rerun the abuse check. Posting passes a campaign
 * check, a length check and a confirm dialog before submitQuestion fills a missing category and
 * sends the text, mapping API error codes to dialogs. Unposted text is saved as a draft with a
 * reminder job in onStop, and the search model is reset in onDestroy.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;

import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.weltalin.android.abusesdk.AbusePredictor;
import jp.co.weltalin.android.abusesdk.PostType;
import jp.co.weltalin.android.abusesdk.PredictionResult;
import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.bean.ProfileBean;
import jp.co.weltalin.android.ychiebukuro.common.constants.AbuseThresholds;
import jp.co.weltalin.android.ychiebukuro.common.util.AbuseUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.DensityUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.EditTextUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.ExcludedCategoryFilter;
import jp.co.weltalin.android.ychiebukuro.common.util.ExcludedIds;
import jp.co.weltalin.android.ychiebukuro.common.util.AnalyticsTracker;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.ychiebukuro.common.util.AppLogger;
import jp.co.weltalin.android.ychiebukuro.common.util.UrlUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.MediaFileUtil;
import jp.co.weltalin.android.ychiebukuro.common.util.ImagePathUtils;
import jp.co.weltalin.android.ychiebukuro.fragment.CoinSelectFragment;
import jp.co.weltalin.android.ychiebukuro.fragment.RequestAnswerDialogBase;
import jp.co.weltalin.android.ychiebukuro.fragment.RequestAnswerDialog;
import jp.co.weltalin.android.ychiebukuro.fragment.AbuseAlertDialogFragment;
import jp.co.weltalin.android.ychiebukuro.fragment.CoinSelectDialogFragment;
import jp.co.weltalin.android.ychiebukuro.model.AppealFunctionModel;
import jp.co.weltalin.android.ychiebukuro.network.exception.ChiebukuroApiException;
import jp.co.weltalin.android.ychiebukuro.receiver.ChromeTabToolbarReceiver;
import jp.co.weltalin.android.ychiebukuro.service.NotificationRemindDraftService;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;
import jp.co.weltalin.android.ychiebukuro.ui.view.ChangeCategoryItemView;
import jp.co.weltalin.android.ychiebukuro.ui.view.ChangeCategoryItemView_;
import jp.co.weltalin.android.ychiebukuro.ui.view.PopupLayout;
import jp.co.weltalin.android.ychiebukuro.ui.view.QuestionTextCountView;
import jp.co.weltalin.android.yssens.YSSensList;
import jp.co.weltalin.yconnect.YJLoginManager;

public class QuestionPostActivity extends BaseActivity {

    /**
     * タイトルに設定するぷれーすほるだテキストリソースID
     */
    private static final int[] placeholderResIds = {R.string.post_placeholder_1,
            R.string.post_placeholder_2,
            R.string.post_placeholder_3,
            R.string.post_placeholder_4,
            R.string.post_placeholder_5
    };

    /**
     * 質問本文の入力文字数チェック(5文字以上2000文字以内)
     */
    private static final QuestionTextCountView.Validator textCountRule =
            new QuestionTextCountView.RangeValidator(5, 2000);

    Toolbar toolbar;

    PopupLayout popupLayout;

    ImageView profileImage;

    TextView profileName;

    EditText questionText;

    TextView categoryText;

    ImageView categoryArrow;

    ImageView photoPreview;

    ImageView photoRemoveButton;

    ImageView coinIcon;

    ImageView requestIcon;

    ImageView photoIcon;

    TextView statusText;

    QuestionTextCountView textCountView;

    /**
     * Used only as the anchor view for the category suggestion popup; postButton2 is the one
     * enabled and disabled by the length rule.
     */
    TextView postButton;

    /**
     * Restyled and enabled after every edit: enabled for 5 to 2000 characters, disabled otherwise.
     */
    Button postButton2;

    /**
     * Visible only while the latest abuse prediction was Abuse; PostSuccessLogParams logs this
     * visibility as alrt.
     */
    LinearLayout abuseAlertLayout;

    TextView abuseReportButton;

    /**
     * Shown and hidden together with abuseAlertLayout in checkAbuse.
     */
    View abuseView;

    /**
     * Holds the saved draft text and the flag for whether the suggestion popup was shown; created
     * in onCreate.
     */
    AppPreferences draftStore;

    /**
     * In onCreate, a value equal to ChromeTabToolbarReceiver.TAG, together with a logged-out user,
     * starts the login screen.
     */
    String source;

    /**
     * Category preset by the caller, or null; refreshUserData passes it to selectCategory with a
     * flag that is true only when it is non-null.
     */
    CategoryBean selectedCategory;

    /**
     * When non-null, this text fills the question box and turns drafts off, so a saved draft is
     * neither restored nor overwritten.
     */
    String initialText;

    /**
     * Only the starting value; the toggle changes the search model's flag, not this field.
     */
    boolean anonymous;

    /**
     * Custom hint text; when empty, a random built-in placeholder is used, and its index is logged
     * on success instead of the text.
     */
    String placeholderText;

    /**
     * Uri returned by launchImagePicker; used as the image source when the picker result has no
     * data, and deleted when it points to empty media.
     */
    private Uri cameraImageUri;

    /**
     * Created in onCreate with the strict thresholds and used by every checkAbuse call.
     */
    private AbusePredictor abusePredictor;

    // 最後にカテゴリ提案をしたときの本文の長さ
    private int lastTextLength = 0;

    // CoinFragmentに渡す現在のcoin数
    private long userId = 0;

    // 投稿処理を開始したかどうか
    private boolean posted = false;

    /**
     * Keeps the post-question screen log in onResume to the first resume of this instance.
     */
    private boolean analyticsSent = false;

    /**
     * Index into placeholderResIds picked in refreshUserData; stored even when a custom
     * placeholder is shown.
     */
    int placeholderIndex = 0;

    // 初期テキストが渡された場合はドラフト機能を使わない
    private boolean isDraftEnabled = true;

    /**
     * Sets up the whole screen and needs the view fields to be set, since it uses them directly.
     * It resets the shared search model before applying the caller's category, so a category left
     * over from an earlier post is dropped. It registers the text watcher before any setText, so
     * an initial text or restored draft runs through suggestions, the button rule and the abuse
     * pipeline like typed input.
     */
    void refreshUserData() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_post);
        }

        // dpactionリセット
        YSSensList sensList = new YSSensList<>();
        // Every topnav key starts at "0" in the page view log. These keys match the click logs
        // sent by onToggleAnonymous and onHomeSelected.
        jp.co.weltalin.android.yssens.YSSensLinkModule topnav = new jp.co.weltalin.android.yssens.YSSensLinkModule("topnav");
        for(String ka : new String[] {"cncl","anms","open"}) {
            topnav.addLink(ka, "0");
        }
        sensList.add(topnav.getMap());
        jp.co.weltalin.android.yssens.YSSensLinkModule pstmu = new jp.co.weltalin.android.yssens.YSSensLinkModule("pstmu");
        // These keys match the click logs sent by onCategoryClick, onCoinClick, showRequestDialog,
        // pickPhoto, checkLogin, startPushRegistration and onSubCategoryClick.
        for(String ka : new String[] {"ca","coin","req","pic","delpic","post","subca"}) {
            pstmu.addLink(ka, "0");
        }
        sensList.add(pstmu.getMap());
        trackScreen("2080173404" ,"post", "que", new HashMap<String, String>(), sensList);
        AppLogger.getInstance().sendLog("que");

        // If the active campaign warns about posting, a dialog with a close button and a details
        // button that opens the campaign URL appears as the screen opens; startPushRegistration
        // checks again at post time with a different message.
        disposables.add(getCampaignModel().getActiveCampaign()
                .subscribe(state -> {
                    if (state.isWarnPost()) {
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(this);
                        builder.setMessage(R.string.restricted_post_message);
                        builder.setPositiveButton(R.string.restriction_close,
                                (dialog, which) -> dialog.dismiss());
                        builder.setNegativeButton(R.string.restriction_details, (dialog, which) -> UrlUtils.openUrl(this,
                                state.getUrl()));
                        builder.show();
                    }
                }, DebugLog::logThrowable));

        // The reset must come before selectCategory, or the caller's category would be cleared
        // right after being set.
        getQuestionSearchModel().reset();
        // 呼び出し元からカテゴリが渡されていればセットする
        getQuestionSearchModel().selectCategory(selectedCategory, selectedCategory != null, 0);

        // Both streams redraw the label, and updateCategoryView also reruns the abuse check for
        // the current text.
        disposables.add(getQuestionSearchModel().observeCategory()
                .subscribe(category -> updateCategoryView(), DebugLog::logThrowable));

        disposables.add(getQuestionSearchModel().observeSubCategory()
                .subscribe(category -> updateCategoryView(), DebugLog::logThrowable));

        // 本文の文字数表示
        textCountView.bindTo(questionText, textCountRule);

        // 本文入力に応じて不適切な投稿か監視する
        // 入力の頻度を200msに設定して購読する
        PublishSubject<String> subject = PublishSubject.create();
        questionText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 変換中(SPAN_COMPOSING)の範囲が存在しない場合のみカテゴリの提案をする
                boolean isFixedRangeEdit = false;
                // A span flagged SPAN_COMPOSING means the input method is still composing text;
                // isFixedRangeEdit becomes true in that case and blocks the suggestion, so
                // half-converted input is not sent for prediction.
                final Object spans[] = s.getSpans(0, s.length(), Object.class);
                if (spans != null) {
                    for (Object span : spans) {
                        if ((s.getSpanFlags(span) & Spanned.SPAN_COMPOSING) == Spanned.SPAN_COMPOSING) {
                            isFixedRangeEdit = true;
                            break;
                        }
                    }
                }
                // 初めて5文字以上になったとき、または前回の提案時から20文字以上増減したときにカテゴリを再提案する
                boolean requireCategoryCheck = (lastTextLength == 0 && 5 <= questionText.length())
                        || (20 <= Math.abs(questionText.length() - lastTextLength));
                // Example: with lastTextLength at 0, the fifth character triggers a suggestion and
                // stores 5; the next fires at 25 characters, then at 45 or when deleting back to
                // 5. Dropping below 5 does not reset lastTextLength, so the first condition does
                // not fire again.
                if (!isFixedRangeEdit && requireCategoryCheck) {
                    // The length is stored before the request, so each threshold crossing sends
                    // only one prediction.
                    lastTextLength = questionText.length();
                    loadCategorySuggestions();
                }

                // For example, 4 characters grey the button out, 5 enable it, and 2001 disable it
                // again.
                if (textCountRule.isValid(questionText.length())) {
                    postButton2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_black));
                    postButton2.setBackgroundResource(R.drawable.button_background_enabled);
                    postButton2.setEnabled(true);
                } else {
                    postButton2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.post_button_disabled_text));
                    postButton2.setBackgroundResource(R.drawable.button_background_disabled);
                    postButton2.setEnabled(false);
                }

                // 入力された本文を監視対象にする
                subject.onNext(s.toString());
            }
        });

        // The subject gets the whole text after every edit. checkAbuse runs on the main thread
        // because it touches views and starts a new prediction. updateCategoryView calls
        // checkAbuse directly and bypasses this debounce.
        disposables.add(subject

                .debounce(200L, TimeUnit.MILLISECONDS)

                // 以降の処理は同じ文字列に対しては呼ばないようにする
                .distinctUntilChanged()

                // メインスレッドで受け取る
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())

                // 購読開始
                .subscribe(this::checkAbuse)

        );

        // 不適切投稿の注意ボタンの処理
        abuseReportButton.setOnClickListener(v -> {

            // The click is logged under the same lqalrtvw key that checkAbuse uses for the view
            // log, told apart by type=click versus type=view.
            AbuseAlertDialogFragment fragment = AbuseAlertDialogFragment.newBuilder().build();
            // ダイアログを出す
            fragment.show(getSupportFragmentManager(), "AbuseAlertDialogFragment");

            // ロギング
            trackPageWithMap("2080173404", "post", "que", "lqalrtvw", new PostAbuseAlertClickLogParams(this));
        });

        // Math.random() is in [0, 1), so p runs from 0 to 4 for the five resources; for example,
        // 0.93 × 5 = 4.65 truncates to 4.
        int p = (int)(Math.random() * placeholderResIds.length);
        placeholderIndex = p;

        String ph = "";
        if (!TextUtils.isEmpty(placeholderText)) {
            ph = placeholderText;
        } else {
            ph = getResources().getString(placeholderResIds[p]);
        }
        questionText.setHint(ph);

        // 初期テキストがある場合はそれをセットし、下書きは使わない
        // 初期テキストがない場合は保存された下書きを復元する
        if (initialText != null) {
            // The watcher is already attached, so this setText can start a category suggestion and
            // an abuse check at once.
            questionText.setText(initialText);
            isDraftEnabled = false;
        } else {
            isDraftEnabled = true;
        }

        EditTextUtils.autoRequestLayout(questionText);
        // The draft is read once and then overwritten with an empty string, so it is restored only
        // once; onStop writes it again if the text is still unposted when the screen stops.
        if(isDraftEnabled) {
            String draft = draftStore.savedQuestionContent().get();
            if (!TextUtils.isEmpty(draft)) {
                // The text goes into the search model as well as the edit box, so the model holds
                // it before the watcher runs.
                getQuestionSearchModel().setQuestionText(draft);
                questionText.setText(draft);
                // 保存した下書きを空文字で上書きして消す
                draftStore.savedQuestionContent().put("");
            }
        }

        // 匿名がきまっていればセットする
        getQuestionSearchModel().setAnonymous(anonymous);

        // combineLatest emits only after both the profile and the anonymous flag have emitted,
        // then again on each change of either, so toggling anonymity redraws the name, image and
        // status without a new profile request.
        disposables.add(io.reactivex.Observable.combineLatest(
                getProfileRepository().observeProfile(), getQuestionSearchModel().observeAnonymous(), Pair::new)
                .subscribe(pair -> {
                    ProfileBean bean = (ProfileBean) pair.first;
                    boolean value = (Boolean) pair.second;
                    // userId holds the coin count here; showRequestDialog passes it as
                    // possessingCoin and sees 0 until the profile has emitted.
                    userId = bean.getCoin();
                    if (value) {
                        profileName.setText(R.string.post_anonymous_name);
                        Glide.with(this)
                                .load(Integer.valueOf(R.drawable.img_profile_anonymous))
                                .into(profileImage);
                        statusText.setText(R.string.post_status_anonymous);
                    } else {
                        profileName.setText(bean.getChieName());
                        Glide.with(this)
                                .load(bean.getImageUrl())
                                .into(profileImage);
                        statusText.setText(R.string.post_status_named);
                    }
                }));
        getAppealFunctionModel().markShown(AppealFunctionModel.Function.POST_QUESTION);


        // ロギング
        trackPageWithMap("2080173404", "post", "que", "open", null);

    }



    /**
     * 質問入力中のカテゴリ提案
     */
    private void loadCategorySuggestions() {

        // Sends the current text for category prediction and applies the first usable result to
        // the search model, whose category stream then redraws the label and reruns the abuse
        // check. It is called from the text watcher only at the length thresholds.
        disposables.add(getCategoryModel()
                .predictCategories(questionText.getText().toString())
                .subscribe(array -> {
                    List<CategoryBean> list = new ArrayList<>();
                    // コインが設定されている場合は除外カテゴリを候補から外す
                    if (getQuestionSearchModel().getCoin() != 0) {
                        // With a coin amount set, excluded categories are dropped, matching
                        // onCoinClick, which refuses coins in them; for example, predictions [A
                        // excluded, B] become [B], and B is selected.
                        for (CategoryBean category : array) {
                            if (!ExcludedIds.isExcluded(category.getDid())) {
                                list.add(category);
                            }
                        }
                    } else {
                        list = new ArrayList<>(Arrays.asList(array));
                    }

                    // An empty list after filtering leaves the current category unchanged.
                    if (list.size() == 0) {
                        return;
                    }

                    // 先頭の候補をカテゴリにセットする
                    getQuestionSearchModel().selectCategory(list.get(0), false, 0);

                    // ポップアップは一度だけ表示する
                    if(!draftStore.isNiceQuestionPopupShown().get()) {
                        // The shown flag is written only by the callback passed to show, so the
                        // popup can appear again on later suggestions until that callback runs.
                        popupLayout.show(categoryText, postButton, () -> draftStore.isNiceQuestionPopupShown().put(true), DensityUtils.dpToPx(this, 15));
                    }

                }, error -> {
                    // API errors show their detail text in a toast; other errors are only logged,
                    // and the category stays as it was.
                    if (error instanceof ChiebukuroApiException) {
                        Toast.makeText(this, ((ChiebukuroApiException) error).getErrorDetail(), Toast.LENGTH_SHORT).show();
                    } else {
                        DebugLog.logThrowable(error);
                    }
                }));
    }

    /**
     * Logs the link for the state being switched to (open when leaving anonymous, anms when
     * entering it), then flips the model's flag; the combineLatest subscription redraws the
     * profile area.
     */
    void onToggleAnonymous() {
        // dpaction送信
        trackAction("2080173404", "topnav", getQuestionSearchModel().isAnonymous() ? "open" : "anms", "0", "", "");
        getQuestionSearchModel().setAnonymous(!getQuestionSearchModel().isAnonymous());
    }

    /**
     * Finishing runs onStop, which saves unposted text as a draft and schedules the reminder.
     */
    void onHomeSelected() {
        // dpaction送信
        trackAction("2080173404", "topnav", "cncl", "0", "", "");
        finish();
    }

    /**
     * Photo picker. Returns early when YJLoginManager.isLoggedIn(this) is false. Without storage permission
     * it only requests it with code 100; onRequestPermissionsResult repeats the logging and the
     * picker launch, so keep the two in step.
     */
    void pickPhoto() {
        // dpaction送信
        trackAction("2080173404", "pstmu", "pic", "0", "", "");
        if(!YJLoginManager.isLoggedIn(this)) {
            return;
        }

        boolean hasPermission = (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            return;
        }


        // [UBA送信]
        trackPage("2080173406","image","select");
        AppLogger.getInstance().sendLog("question_select_image");
        UserActionLogger.logScreen("upload-image-question","2080173406");

        // Request code 10000 routes the result to onActivityResult, which falls back to this Uri
        // when the result intent has no data.
        cameraImageUri = launchImagePicker(10000);
    }

    /**
     * Removes the attached photo: hides the remove button, clears the preview, restores the plain
     * photo icon and clears the image path in the search model.
     */
    void checkLogin() {
        // dpaction送信
        trackAction("2080173404", "pstmu", "delpic", "0", "", "");
        photoRemoveButton.setVisibility(View.GONE);
        photoPreview.setImageDrawable(null);
        photoIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_attach_photo));
        getQuestionSearchModel().setImagePath(null);
    }

    void onSubCategoryClick() {
        // dpaction送信
        trackAction("2080173404", "pstmu", "subca", "0", "", "");
        // Opens category selection in subcategory mode.
        SelectCategoryActivity_.intent(this).subCategory(true).start();
    }

    /**
     * Copies the current text into the search model before leaving the screen. If the category or
     * subcategory name is empty, it goes straight to selection. If both are set, it shows a
     * three-row dialog to change the category, change the subcategory, or clear the subcategory.
     */
    void onCategoryClick() {
        // dpaction送信
        trackAction("2080173404", "pstmu", "ca", "0", "", "");
        getQuestionSearchModel().setQuestionText(questionText.getText().toString());

        if (TextUtils.isEmpty(getQuestionSearchModel().getCategory().getCategory()) || TextUtils.isEmpty(getQuestionSearchModel().getSubCategory().getCategory())) {
            SelectCategoryActivity_.intent(this).start();
        } else {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.change_category_title);
            builder.setView(linearLayout);
            // The dialog is created before the rows so that each row's listener can dismiss it
            // after acting.
            AlertDialog dialog = builder.create();

            ChangeCategoryItemView category = ChangeCategoryItemView_.create(this);
            category.setTitle(R.string.change_category_category);
            category.setCategory(getQuestionSearchModel().getCategory());
            category.setOnClickListener(v -> {
                SelectCategoryActivity_.intent(this).start();
                dialog.dismiss();
            });
            linearLayout.addView(category);

            ChangeCategoryItemView category1 = ChangeCategoryItemView_.create(this);
            category1.setTitle(R.string.change_category_sub_category);
            category1.setCategory(getQuestionSearchModel().getSubCategory());
            category1.setOnClickListener(v -> {
                SelectCategoryActivity_.intent(this).subCategory(true).start();
                dialog.dismiss();
            });
            linearLayout.addView(category1);

            ChangeCategoryItemView category2 = ChangeCategoryItemView_.create(this);
            category2.setTitle(R.string.change_category_remove_sub);
            category2.setCategory(null);
            category2.setOnClickListener(v -> {
                // clear
                getQuestionSearchModel().selectSubCategory(CategoryBean.EMPTY, 0);
                dialog.dismiss();
            });
            linearLayout.addView(category2);
            dialog.show();
        }
    }

    /**
     * Hides the keyboard, then opens the request-answer dialog with the coin count held in userId;
     * the callback only switches the request icon on or off.
     */
    void showRequestDialog() {
        // dpaction送信
        trackAction("2080173404", "pstmu", "req", "0", "", "");
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(requestIcon.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        RequestAnswerDialog.ArgumentsBuilder b = RequestAnswerDialog.builder();
        b.possessingCoin(userId);
        RequestAnswerDialogBase dialog = b.build();
        dialog.setCallback(yesSelect -> {
            if (yesSelect) {
                requestIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_request_answer_on));
            } else {
                requestIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_request_answer_off));
            }
        });

        dialog.show(getSupportFragmentManager(), "QuestionPostActivity");
    }

    void onCoinClick() {
        // dpaction送信
        trackAction("2080173404", "pstmu", "coin", "0", "", "");
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Any view attached to the window supplies the token; requestIcon is used here as well.
        imm.hideSoftInputFromWindow(requestIcon.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Coins are refused in excluded categories; loadCategorySuggestions keeps excluded
        // categories out of suggestions once a coin is set.
        if (ExcludedIds.isExcluded(getQuestionSearchModel().getCategory().getDid())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error_title);
            builder.setMessage(R.string.coin_not_available_in_category);
            builder.setPositiveButton(R.string.dialog_ok, null);
            builder.show();
            return;
        }

        // Fetches the profile with a token so the picker opens with the held coin count, which may
        // come from the cache.
        subscribeString(token -> disposables.add(getProfileRepository().getProfileOrCached(token, true)
                .subscribe(profileBean -> {
                    long currentCoin = profileBean.getCoin();
                    // A null coin in the model is passed as 0.
                    long selectedCoin = getQuestionSearchModel().getCoin() != null ? getQuestionSearchModel().getCoin() : 0L;
                    CoinSelectFragment.Builder coinSelectBuilder = CoinSelectFragment.builder();
                    coinSelectBuilder.currentCoin(currentCoin);
                    coinSelectBuilder.selectedCoin(selectedCoin);
                    CoinSelectDialogFragment dialog = coinSelectBuilder.build();
                    dialog.setListener(currentCoinValue -> {
                        // The listener only updates the icon: 50 turns it on, 0 turns it off.
                        if (0 < currentCoinValue) {
                            coinIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_coin_on));
                        } else {
                            coinIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_coin_off));
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "QuestionPostActivity");
                }, throwable -> {
                    if (throwable instanceof ChiebukuroApiException) {
                        Toast.makeText(this, ((ChiebukuroApiException) throwable).getErrorDetail(), Toast.LENGTH_SHORT).show();
                    } else {
                        DebugLog.logThrowable(throwable);
                    }
                })));
    }

    /**
     * Post button handler. Checks run in order: an active campaign warning wins and shows its
     * dialog, then text outside 5 to 2000 characters shows the length error, and only then does
     * the confirm dialog appear.
     */
    void startPushRegistration() {
        // dpaction送信
        trackAction("2080173404" ,"pstmu", "post", "0", "", "");
        AppLogger.getInstance().sendLog("que","que","post_que",null,null);

        disposables.add(getCampaignModel().getActiveCampaign()
                .subscribe(state -> {
                    if (state.isWarnPost()) {

                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(this);
                        builder.setMessage(R.string.restricted_post_submit_message);
                        builder.setPositiveButton(R.string.restriction_close,
                                (dialog, which) -> dialog.dismiss());
                        builder.setNegativeButton(R.string.restriction_details, (dialog, which) -> UrlUtils.openUrl(this,
                                state.getUrl()));
                        builder.show();

                    } else if (!textCountRule.isValid(questionText.length())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.post_length_error_title);
                        // The message uses the same 5 and 2000 limits as textCountRule.
                        builder.setMessage(getResources().getString(R.string.post_length_error_message, 5, 2000));
                        builder.setNegativeButton(R.string.length_error_ok, null);
                        builder.show();
                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.post_confirm_title);
                        builder.setMessage(R.string.post_confirm_message);
                        builder.setPositiveButton(R.string.post_confirm_button,
                                (dialog, which) -> {

                                    // 投稿するのでドラフトデータをリセット
                                    draftStore.savedQuestionContent().put("");
                                    // The draft is cleared first; once submitQuestion sets posted,
                                    // onStop does not write it back.
                                    submitQuestion();
                                });
                        builder.setNegativeButton(R.string.dialog_cancel, null);
                        builder.show();
                    }

                }, DebugLog::logThrowable));
    }

    /**
     * Does nothing when logged out. It sets posted before any network call, so onStop skips saving
     * a draft while the request is in flight, and both failure paths reset it. It predicts
     * categories to fill a missing category with the top prediction, then posts with a token. On
     * success it cancels the draft reminder, opens the question detail, logs and finishes.
     */
    private void submitQuestion() {
        if (!YJLoginManager.isLoggedIn(this)) {
            return;
        }

        posted = true;

        disposables.add(getCategoryModel()
                .predictCategories(questionText.getText().toString())
                .subscribe(array -> {

                    // An already selected category is kept; with no selection and no predictions,
                    // the post goes out without a category.
                    if (TextUtils.isEmpty(getQuestionSearchModel().getCategory().getCategory()) && array.length > 0) {
                        // カテゴリが未選択の場合はセットする
                        getQuestionSearchModel().selectCategory(array[0], false, 0);
                    }
                    subscribeString(token ->
                    disposables.add(withProgress(getQuestionSearchModel().postQuestion(questionText.getText().toString(), token))
                            .subscribe(questionId -> {
                                NotificationRemindDraftService.cancelReminder(this);
                                Toast.makeText(this, R.string.post_question_done, Toast.LENGTH_SHORT).show();
                                QuestionDetailActivity_.intentBuilder(this)
                                        .setQid(questionId.longValue())
                                        .setLogPrev("question_post")
                                        .setIsFromQuestionPost(true)
                                        .setSelectCategory(getQuestionSearchModel().getCategory())
                                        .start();
                                // ロギング
                                trackPageWithMap("2080173404", "post", "que", "post", new PostSuccessLogParams(this));
                                // Logging runs before finish, because onDestroy resets the search
                                // model that PostSuccessLogParams reads for the did value.
                                finish();
                            }, error -> {
                                posted = false;
                                if (error instanceof ChiebukuroApiException) {
                                    ChiebukuroApiException e = (ChiebukuroApiException)error;
                                    // Each known API code shows its own dialog and returns. Code 1
                                    // returns only when the failing fields include question;
                                    // otherwise it falls through, like unknown codes and non-API
                                    // errors, to handleErrorWithRetry.
                                    switch (e.getErrorCode()) {
                                        case 1:
                                            if(e.getError().getFields().contains("question")) {
                                                // 質問本文の入力エラー
                                                AlertDialog.Builder b = new AlertDialog.Builder(this);
                                                b.setTitle(R.string.error_title);
                                                b.setMessage(R.string.post_error_body);
                                                b.setPositiveButton(R.string.dialog_ok, null);
                                                b.show();
                                                return;
                                            }
                                            break;
                                        case 1002: {
                                            AlertDialog.Builder b1 = new AlertDialog.Builder(this);
                                            b1.setTitle(R.string.error_title);
                                            b1.setMessage(R.string.post_error_failed);
                                            b1.setPositiveButton(R.string.dialog_ok, null);
                                            b1.show();
                                            return;
                                        }
                                        case 1010: {
                                            AlertDialog.Builder b2 = new AlertDialog.Builder(this);
                                            b2.setTitle(R.string.error_title);
                                            b2.setMessage(R.string.post_error_daily_limit);
                                            b2.setPositiveButton(R.string.dialog_ok, null);
                                            b2.show();
                                            return;
                                        }
                                        case 1020: {
                                            AlertDialog.Builder b3 = new AlertDialog.Builder(this);
                                            b3.setTitle(R.string.error_title);
                                            b3.setMessage(R.string.post_error_body);
                                            b3.setPositiveButton(R.string.dialog_ok, null);
                                            b3.show();
                                            return;
                                        }
                                        case 1604: {
                                            // 年齢制限
                                            AlertDialog.Builder b4 = new AlertDialog.Builder(this);
                                            b4.setTitle(R.string.age_limit_title);
                                            b4.setMessage(R.string.age_limit_message);
                                            b4.setPositiveButton(R.string.dialog_ok, null);
                                            b4.show();
                                            // ロギング
                                            trackEventWithParam("2080173404", "post", "que", "errdlg", "error", "agelimit");
                                            return;
                                        }
                                        case 1601: {
                                            AlertDialog.Builder b5 = new AlertDialog.Builder(this);
                                            b5.setTitle(R.string.error_title);
                                            b5.setMessage(R.string.post_error_suspended);
                                            b5.setPositiveButton(R.string.dialog_ok, null);
                                            b5.show();
                                            return;
                                        }
                                        case 1602: {
                                            AlertDialog.Builder b6 = new AlertDialog.Builder(this);
                                            b6.setTitle(R.string.error_title);
                                            b6.setMessage(R.string.restricted_message);
                                            b6.setPositiveButton(R.string.dialog_ok, null);
                                            b6.show();
                                            return;
                                        }
                                    }
                                }
                                // Retrying calls submitQuestion again, which repeats the login
                                // check and the prediction and sets posted anew.
                                handleErrorWithRetry(error, this::submitQuestion, true);
                            })));
                }, error -> {
                    // A failed prediction stops the post; no retry is offered on this path.
                    posted = false;
                    if (error instanceof ChiebukuroApiException) {
                        Toast.makeText(this, ((ChiebukuroApiException) error).getErrorDetail(), Toast.LENGTH_SHORT).show();
                    } else {
                        DebugLog.logThrowable(error);
                    }
                })
        );
    }

    /**
     * Code 10000 is the image picker: the picked Uri, or cameraImageUri when the intent has none,
     * is decoded, saved to a file whose path goes to the search model, and previewed. Other codes
     * go to super, except 10009.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10000:
                if (resultCode == Activity.RESULT_OK) {
                    // 選択・撮影された画像を読み込む
                    try {
                        Uri uri;
                        if (data != null && data.getData() != null) {
                            uri = data.getData();
                        } else {
                            uri = cameraImageUri;
                        }

                        // Throwing here sends a missing Uri to the same toast as a read failure.
                        if (uri == null) {
                            throw new IOException();
                        }

                        Bitmap bitmap = ImagePathUtils.loadBitmap(this, uri);
                        String filePath = ImagePathUtils.saveBitmap(bitmap);

                        getQuestionSearchModel().setImagePath(filePath);
                        photoPreview.setImageBitmap(bitmap);
                        photoRemoveButton.setVisibility(View.VISIBLE);
                        photoIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_attach_photo_on));

                    } catch (IOException e) {
                        Toast.makeText(this, R.string.image_load_failed, Toast.LENGTH_SHORT).show();
                        DebugLog.logThrowable(e);
                    }
                }
                // Runs for any result code, so an empty media entry left by a cancelled camera
                // capture is deleted and the Uri dropped.
                if (MediaFileUtil.isEmptyMedia(cameraImageUri)) {
                    getContentResolver().delete(cameraImageUri, null, null);
                    cameraImageUri = null;
                }
                break;
            case 10009:
                // The login started in onCreate with code 10009 is passed to super as 10003. The
                // screen closes if YJLoginManager.isLoggedIn(this) is still false afterwards.
                super.onActivityResult(10003, resultCode, data);
                if(!YJLoginManager.isLoggedIn(this)) {
                    finish();
                    return;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Predicts on the given text as a question, passing the category filter result. On the main
     * thread, an Abuse result shows both alert views and logs a view event, and any other result
     * hides them. Called from the debounced text pipeline and on every category change.
     */
    private void checkAbuse(String content) {
        disposables.add(AbuseUtils.predict(abusePredictor, PostType.QUESTION, content, hasCategorySelected())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result instanceof PredictionResult.Abuse) {
                        abuseAlertLayout.setVisibility(View.VISIBLE);
                        abuseView.setVisibility(View.VISIBLE);
                        trackPageWithMap("2080173404", "post", "que", "lqalrtvw", new PostAbuseAlertViewLogParams(this, result));
                    } else {
                        abuseAlertLayout.setVisibility(View.GONE);
                        abuseView.setVisibility(View.GONE);
                    }
                }));
    }

    /**
     * A null category or subcategory is replaced with CategoryBean.EMPTY, so the filter always
     * gets two non-null entries.
     */
    private boolean hasCategorySelected() {
            return ExcludedCategoryFilter.containsAnyCategory(new CategoryBean[]{
                    getQuestionSearchModel().getCategory() == null ? CategoryBean.EMPTY : getQuestionSearchModel().getCategory(),
                    getQuestionSearchModel().getSubCategory() == null ? CategoryBean.EMPTY : getQuestionSearchModel().getSubCategory()
            });
    }

    /**
     * Three states: no category shows the not-selected label without the arrow; a main category
     * alone shows its name with the arrow; both show "A / B" without the arrow. It always ends by
     * rerunning the abuse check.
     */
    private void updateCategoryView() {
        CategoryBean category = getQuestionSearchModel().getCategory();
        CategoryBean subCategory = getQuestionSearchModel().getSubCategory();

        // カテゴリ未選択の場合
        if (CategoryBean.EMPTY.equals(category)) {
            categoryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_category, 0, 0, 0);
            categoryText.setTextColor(ContextCompat.getColor(this, R.color.post_button_disabled_text));
            categoryText.setText(R.string.post_category_not_selected);
            categoryArrow.setVisibility(View.GONE);

            // 大カテゴリまで選択されている場合
        } else if (CategoryBean.EMPTY.equals(subCategory)) {
            categoryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_category_selected, 0, 0, 0);
            categoryText.setTextColor(ContextCompat.getColor(this, R.color.post_button_disabled_text));
            categoryText.setText(category.getCategory());
            categoryArrow.setVisibility(View.VISIBLE);

            // カテゴリ選択済みの場合
        } else {
            categoryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_category_selected, 0, 0, 0);
            categoryText.setTextColor(ContextCompat.getColor(this, R.color.post_button_disabled_text));
            String catText = category.getCategory() +" / " + subCategory.getCategory();
            categoryText.setText(catText);
            categoryArrow.setVisibility(View.GONE);
        }
        // 不適切投稿の判定はカテゴリにも依存するのでカテゴリ変更時にも実行する
        checkAbuse(questionText.getText().toString());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 100 with the first permission granted goes on to the picker, repeating
        // pickPhoto's logging; a denial does nothing.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // [UBA送信]
            trackPage("2080173406","image","select");
            AppLogger.getInstance().sendLog("question_select_image");
            UserActionLogger.logScreen("upload-image-question","2080173406");
            cameraImageUri = launchImagePicker(10000);
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // draftStore and abusePredictor are created before super.onCreate, so anything that
        // super.onCreate triggers can already use them.
        draftStore = new AppPreferences(this);

        //不適切発言判定モデル
        abusePredictor = new AbusePredictor(getLifecycle(), this, AbuseThresholds.strictPredictor);
        abusePredictor.initialize(this);

        super.onCreate(savedInstanceState);

        // chromeCustomTabsのばあいログイン画面を表示
        if(ChromeTabToolbarReceiver.TAG.equals(source) && !YJLoginManager.isLoggedIn(this)) {
            YJLoginManager.getInstance().startLoginActivity(this, 10009);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 投稿されていない入力がある場合
        if (isDraftEnabled && !posted && !questionText.getText().toString().isEmpty()) {
            // 下書きにしたことを伝えるトースト
            Toast.makeText(this, R.string.post_draft_saved, Toast.LENGTH_SHORT).show();
        }
        // 入力されているカテゴリ情報をリセット
        getQuestionSearchModel().reset();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // analyticsSent keeps this log to the first resume, so returning from the picker or
        // category screen does not log again.
        if (!analyticsSent) {
            analyticsSent = true;
            UserActionLogger.logScreen("post-question", "2080173404");
        }
    }

    @Override
    protected void onStop() {
        // With drafts disabled by an initial text, neither the draft nor the reminder is touched.
        if(isDraftEnabled) {
            // 投稿されていない入力がある場合
            if (!posted && !questionText.getText().toString().isEmpty()) {
                // 下書きを保存する
                draftStore.savedQuestionContent().put(questionText.getText().toString());

                // Any existing reminder is cancelled before the new job is scheduled; with nothing
                // to save, the else branch only cancels.
                FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
                Job myJob = NotificationRemindDraftService.buildReminder(this);

                // スケジュール作成前に、すでにジョブが登録してあればキャンセル
                NotificationRemindDraftService.cancelReminder(this);

                // スケジュールを作成
                dispatcher.schedule(myJob);

                // ロギング
                new AnalyticsTracker(ChiebukuroApplication.getInstance(), "2080173376").trackEvent("localpsh", new HashMap<String, String>() {{
                    put("set", "draftque");
                }});
            } else {
                // すでにスケジュールがあれば削除します
                NotificationRemindDraftService.cancelReminder(this);
            }
        }
        super.onStop();
    }
}
