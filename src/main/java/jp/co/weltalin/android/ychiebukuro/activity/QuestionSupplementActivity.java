/*
 * Lets the user write a supplement for the question identified by questionId, checks the text for
 * abusive content while they type, and posts it. setupViews depends on the views being assigned
 * and on abusePredictor, which onCreate creates. It shows the question title from the repository
 * and turns each body edit into submit-button state. Once the question has loaded, each edit also
 * goes to a debounced abuse prediction that shows or hides the alert views. postSupplement gets a
 * token, sends the body and finishes on success. API error codes become dialogs, and other
 * failures offer a retry that runs postSupplement again.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import io.reactivex.functions.Consumer;

import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import jp.co.weltalin.android.abusesdk.AbusePredictor;
import jp.co.weltalin.android.abusesdk.PostType;
import jp.co.weltalin.android.abusesdk.PredictionResult;
import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.bean.QuestionBean;
import jp.co.weltalin.android.ychiebukuro.common.constants.AbuseThresholds;
import jp.co.weltalin.android.ychiebukuro.common.util.AbuseUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.AppLogger;
import jp.co.weltalin.android.ychiebukuro.common.util.EditTextUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.ExcludedCategoryFilter;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.ychiebukuro.fragment.AbuseAlertDialogFragment;
import jp.co.weltalin.android.ychiebukuro.network.exception.ChiebukuroApiException;
import jp.co.weltalin.android.ychiebukuro.ui.view.TextCountView;
import jp.co.weltalin.android.ychiebukuro.voice.SupplementTextWatcher;

/**
 * 質問補足画面.
 */
public class QuestionSupplementActivity extends BaseActivity {

    /**
     * Shared by the character counter and the submit-button check. The hint text and the counter's
     * max repeat 5 and 500 as literals, so all three must change together.
     */
    private static final TextCountView.Validator LENGTH_RANGE = new TextCountView.Range(5, 500);

    Toolbar toolbar;

    TextView titleText;

    View descriptionBox;

    EditText bodyEditText;

    TextCountView textCountView;

    View noticeView;

    View abuseAlertView;

    TextView abuseAlertButton;

    View abuseBanner;

    TextView counterHintText;

    Button submitButton;

    /**
     * Stays 0 unless an intent extra sets it. It selects both the question that is observed and
     * the one the supplement is posted to.
     */
    long questionId = 0;

    /**
     * Null until observeQuestion first emits. Abuse checks are not started before then, because
     * hasValidCategory and the abuse logging read its category fields.
     */
    QuestionBean question;

    // 不適切判定支援
    private AbusePredictor abusePredictor;

    /**
     * onResume runs on every return to the screen, so this flag limits the screen log to once per
     * activity instance.
     */
    private boolean trackedView = false;

    /**
     * Only finishes the activity. The toolbar's home-up item calls it.
     */
    void checkLogin() {
        finish();
    }

    /**
     * Every subscription made here goes into disposables. Views and abusePredictor must already
     * exist when this is called.
     */
    void setupViews() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_beta);
        }
        trackPage("YOUR_SPACE_ID", "post", "supplement");
        AppLogger.getInstance().sendLog("supplement");
        // Each emission replaces the cached question and the title, so a later update from the
        // repository is reflected on screen.
        disposables.add(getQuestionRepository().observeQuestion(questionId)
            .subscribe(question -> {
                this.question = question;
                titleText.setText(question.getContent());
            }));

        bodyEditText.setHint(getString(R.string.supplement_hint, 5, 500));
        bodyEditText.addTextChangedListener(new SupplementTextWatcher(this));

        EditTextUtils.autoRequestLayout(bodyEditText);

        textCountView.setMax(500);
        textCountView.watchLength(bodyEditText, LENGTH_RANGE);

        // テキスト変更
        PublishSubject<String> textChanges = PublishSubject.create();

        // Runs on every edit. A body inside LENGTH_RANGE enables submit with the enabled colours;
        // for example, a 3-character body leaves it disabled and grey.
        bodyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (LENGTH_RANGE.accepts(bodyEditText.length())) {
                    submitButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_black));
                    submitButton.setBackgroundResource(R.drawable.button_background_enabled);
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.button_disabled_text));
                    submitButton.setBackgroundResource(R.drawable.button_background_disabled);
                    submitButton.setEnabled(false);
                }
                // Edits made before the question loads produce no prediction; the next edit after
                // loading starts one.
                if (question != null) {
                    textChanges.onNext(s.toString());
                }
            }
        });

        // 不適切判定支援開始
        abuseAlertButton.setOnClickListener(v -> {
            // Opens the explanation dialog and logs a click event under the same tags as the
            // alert's view event.
            AbuseAlertDialogFragment.newBuilder().build().show(getSupportFragmentManager(), "AbuseAlertDialogFragment");
            trackPageWithMap("YOUR_SPACE_ID", "post", "spplmnt", "lqalrtvw", new HashMap<String, String>() {{
                put("type", "click");
            }});
        });

        // 本文の不適切判定
        disposables.add(textChanges.debounce(200L, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(text -> disposables.add(AbuseUtils.predict(abusePredictor, PostType.QUESTION, text, hasValidCategory(question))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((Consumer<PredictionResult>) result -> {
                        // After the 200 ms debounce only the text left after a pause is checked,
                        // so typing "abc" quickly gives one prediction, for "abc". Both stages
                        // switch to the main thread because the result changes views. An Abuse
                        // result shows both the alert and the banner and logs them; any other
                        // result hides both.
                        if (result instanceof PredictionResult.Abuse) {
                            abuseAlertView.setVisibility(View.VISIBLE);
                            abuseBanner.setVisibility(View.VISIBLE);
                            trackPageWithMap("YOUR_SPACE_ID", "post", "spplmnt", "lqalrtvw", new HashMap<String, String>() {{
                                put("type", "view");
                                put("abuse", AbuseUtils.createAbuseLogValue((PredictionResult.Abuse) result));
                                // question cannot be null here, because text is only forwarded
                                // once it has loaded.
                                put("did", AbuseUtils.createCategoryIdLogValue(question.getCategory(), question.getSubCategory()));
                            }});
                        } else {
                            abuseAlertView.setVisibility(View.GONE);
                            abuseBanner.setVisibility(View.GONE);
                        }
                    }))
                ));

        // Logged each time setupViews runs, after all listeners are in place.
        trackPageWithMap("YOUR_SPACE_ID", "post", "spplmnt", "open", null);
    }

    @Override
    protected void onKeyboardShown() {
        titleText.setVisibility(View.GONE);
        descriptionBox.setVisibility(View.GONE);
        noticeView.setVisibility(View.GONE);
        counterHintText.setVisibility(View.GONE);
        if (bodyEditText.getMinLines() != 1) bodyEditText.setMinLines(1);
    }

    @Override
    protected void onKeyboardHidden() {
        titleText.setVisibility(View.VISIBLE);
        descriptionBox.setVisibility(View.VISIBLE);
        noticeView.setVisibility(View.VISIBLE);
        counterHintText.setVisibility(View.VISIBLE);
        // setMinLines asks for a layout and these hooks run on every layout pass: only a change is set.
        if (bodyEditText.getMinLines() != 10) bodyEditText.setMinLines(10);
    }

    /**
     * The body is read when this method is called, so a retry sends whatever text is current then.
     * subscribeAsync supplies the token for the request, and the progress indicator wraps the
     * call. handleSubmitError is the error callback passed to subscribeAsync, while failures of
     * the request itself go to handleSubmitApiError.
     */
    void postSupplement() {
        String body = bodyEditText.getText().toString();
        this.subscribeAsync((token) -> disposables.add(withProgress(getQuestionRepository().supplementQuestion(token, questionId, body))
                .subscribe((response) -> {
                    Toast.makeText(this, R.string.supplement_posted, Toast.LENGTH_SHORT).show();
                    trackPageWithMap("YOUR_SPACE_ID", "post", "spplmnt", "post", new HashMap<String, String>() {{
                        // True when the alert was visible at send time, meaning the last
                        // prediction was Abuse. The category value is added only if the question
                        // has loaded.
                        put("alrt", String.valueOf(abuseAlertView.getVisibility() == View.VISIBLE));
                        if (question != null) {
                            put("did", AbuseUtils.createCategoryIdLogValue(question.getCategory(), question.getSubCategory()));
                        }
                    }});
                    finish();
                }, (e) -> this.handleSubmitApiError(e)))
        , this::handleSubmitError);
    }

    /**
     * 送信に失敗した時の再実行処理.
     *
     * @param e {Throwable} エラー.
     */
    public void handleSubmitError(Throwable e) {
        // The retry re-runs postSupplement, which reads the current body text again.
        this.handleErrorWithRetry(e, this::postSupplement, true);
    }

    /**
     * Androidのライフサイクル.
     *
     * @param savedInstanceState ステート.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The predictor is tied to this activity's lifecycle and uses the strict thresholds. It
        // must exist before setupViews starts feeding it text.
        abusePredictor = new AbusePredictor(getLifecycle(), this, AbuseThresholds.strictPredictor);
        abusePredictor.initialize(this);
    }

    /**
     * Androidのライフサイクル.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!trackedView) {
            trackedView = true;
            UserActionLogger.logScreen("post-supplement-question", "YOUR_SPACE_ID");
        }
    }

    /**
     * APIのエラーを処理する.
     *
     * @param e Throwable
     */
    public void handleSubmitApiError(Throwable e) {

        // 独自のエラーがある場合
        if (e instanceof ChiebukuroApiException) {
            // Each listed code shows an error dialog with its own message and returns without
            // offering a retry. 3025 and 3026 share the body message, and 3023 and 3024 share the
            // length message. Unlisted codes leave the switch.
            switch (((ChiebukuroApiException)e).getErrorCode()) {
                case 3001:
                    new AlertDialog.Builder(this)
                        .setTitle(R.string.error_title)
                        .setMessage(R.string.supplement_error_question_deleted)
                        .setPositiveButton(R.string.dialog_ok, null)
                        .show();
                    return;
                case 3022:
                    new AlertDialog.Builder(this)
                        .setTitle(R.string.error_title)
                        .setMessage(R.string.supplement_error_limit)
                        .setPositiveButton(R.string.dialog_ok, null)
                        .show();
                    return;
                case 3021:
                    new AlertDialog.Builder(this)
                        .setTitle(R.string.error_title)
                        .setMessage(R.string.supplement_error_closed)
                        .setPositiveButton(R.string.dialog_ok, null)
                        .show();
                    return;
                case 3025:
                case 3026:
                    new AlertDialog.Builder(this)
                        .setTitle(R.string.error_title)
                        .setMessage(R.string.supplement_error_body)
                        .setPositiveButton(R.string.dialog_ok, null)
                        .show();
                    return;
                case 3023:
                case 3024:
                    new AlertDialog.Builder(this)
                        .setTitle(R.string.error_title)
                        .setMessage(R.string.supplement_error_length)
                        .setPositiveButton(R.string.dialog_ok, null)
                        .show();
                    return;
                default:
                    break;
            }
        }

        // Reached for exceptions that are not ChiebukuroApiException and for codes the switch does
        // not list. The retry runs postSupplement again.
        handleErrorWithRetry(e, this::postSupplement, true);
    }

    /**
     * A missing category or subcategory is replaced by CategoryBean.EMPTY, so the filter never
     * gets null. The result of containsAnyCategory is passed to the abuse prediction as its
     * category flag.
     */
    protected boolean hasValidCategory(QuestionBean question) {
        CategoryBean category = question.getCategory() == null ? CategoryBean.EMPTY : question.getCategory();
        CategoryBean subcategory = question.getSubCategory() == null ? CategoryBean.EMPTY : question.getSubCategory();
        return ExcludedCategoryFilter.containsAnyCategory(category, subcategory);
    }

}
