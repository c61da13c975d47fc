/*
 * Lets the user rewrite an existing answer and post it. The question and the answer are loaded by
 * id into the screen. Each text change updates the post button and, once the question has loaded,
 * feeds a debounced stream that asks the abuse predictor about the text and shows or hides a
 * warning row. Posting first gets an access token asynchronously, then sends the text with both
 * ids and finishes the screen on success; API codes 1602 and 2013 get a dialog and other errors a
 * retry. onCreate must create the predictor before the subclass binds the views and calls
 * setupViews.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;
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
 * Screen for editing an existing answer. EditAnswerActivity_ binds the views and reads questionId
 * and answerId from the intent extras, then calls setupViews.
 */
public class EditAnswerActivity extends BaseActivity { // 回答編集画面
    /**
     * Accepted answer length, used by the count view and by the post button check. The hint and
     * the count view maximum repeat 1 and 4000 as literals, so a new limit has to be written in
     * all three places.
     */
    private static final TextCountView.Validator lengthLimit = new TextCountView.Range(1, 4000);

    /**
     * The subclass fills both from the "qid" and "aid" extras before this class's onCreate runs; a
     * missing extra leaves the id at 0.
     */
    long questionId = 0;
    long answerId = 0;

    Toolbar toolbar;
    TextView questionText;
    EditText answerEditText;
    TextCountView countView;
    Button postButton;
    LinearLayout alertLayout;
    TextView alertLink;
    View alertDivider;
    /**
     * Created in onCreate and read each time a debounced text is checked.
     */
    private AbusePredictor abusePredictor;
    /**
     * Limits the screen log in onResume to the first resume of this instance.
     */
    private boolean reportShown = false;
    /**
     * Null until observeQuestion first emits. Until then no text reaches the abuse stream, and the
     * post log leaves out the category value.
     */
    QuestionBean question;


    @Override
    protected void onKeyboardHidden() {
        // Hiding the keyboard sets a minimum of ten lines; showing it drops the minimum to one.
        // setMinLines asks for a layout and these hooks run on every layout pass: only a change is set.
        if (answerEditText.getMinLines() != 10) answerEditText.setMinLines(10);
    }

    @Override
    protected void onKeyboardShown() {
        if (answerEditText.getMinLines() != 1) answerEditText.setMinLines(1);
    }

    /**
     * The subclass binds this to the toolbar home button; it only closes the screen.
     */
    void checkLogin() {
        finish();
    }

    /**
     * Runs once all view fields are bound and after onCreate has created abusePredictor, which the
     * abuse stream below reads.
     */
    void setupViews() {
        setSupportActionBar(toolbar);
        // ホーム画面のアイコン
        if (getSupportActionBar() != null) {
            // アプリアイコンをホームアップボタンとして使用する
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_beta);
        }
        trackPage("2080173378", "post", "edit_ans");
        AppLogger.getInstance().sendLog("edit_ans");
        // The hint is formatted with the same bounds as lengthLimit, 1 and 4000.
        answerEditText.setHint(getString(R.string.editanswer_hint, 1, 4000));
        answerEditText.addTextChangedListener(new SupplementTextWatcher(this));
        EditTextUtils.autoRequestLayout(answerEditText);
        countView.setMax(4000);
        // The count view shows the current length against lengthLimit as the user types.
        countView.watchLength(answerEditText, lengthLimit);
        // Storing the question opens the abuse check, because afterTextChanged only pushes text
        // once question is non-null.
        disposables.add(getQuestionRepository().observeQuestion(questionId).subscribe(question -> {
            this.question = question;
            questionText.setText(question.getContent());
        }));
        // When this emits after the watcher below is registered, setText fires it like a
        // keystroke: the post button state follows the loaded text, and the text is queued for the
        // abuse check only if the question has already arrived.
        disposables.add(getQuestionRepository().observeAnswer(answerId).subscribe(answer -> answerEditText.setText(answer.getContent())));

        // Carries raw text from the watcher below to the debounced abuse pipeline; only that
        // watcher emits into it.
        PublishSubject<String> textSubject = PublishSubject.create();
        answerEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A length the range accepts gives a white label on a blue background and enables
                // the button; any other length gives the hint color on gray and disables it.
                if (lengthLimit.accepts(answerEditText.length())) {
                    postButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_white));
                    postButton.setBackgroundResource(R.drawable.background_blue_rect);
                    postButton.setEnabled(true);
                } else {
                    postButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_text_hint));
                    postButton.setBackgroundResource(R.drawable.background_gray_rect);
                    postButton.setEnabled(false);
                }
                // Text is dropped while the question is unknown, because the check needs its
                // categories and the view log reads them.
                if (question != null) {
                    textSubject.onNext(s.toString());
                }
            }
        });

        // debounce emits only the last text after 200 ms without a new one, and
        // distinctUntilChanged skips a text equal to the last one checked. Example: after "a" was
        // checked, typing "b" and deleting it within 200 ms emits "a" again, which is dropped.
        // debounce emits on a background scheduler, so observeOn brings the text back to the main
        // thread before question and the views are read.
        disposables.add(textSubject.debounce(200, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(text -> disposables.add(AbuseUtils.predict(abusePredictor, PostType.ANSWER, text, isExcludedCategory(question))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((result) -> {
                            // Any result other than Abuse hides the warning row and divider, so
                            // the row follows the latest checked text.
                            if (result instanceof PredictionResult.Abuse) {
                                alertLayout.setVisibility(View.VISIBLE);
                                alertDivider.setVisibility(View.VISIBLE);
                                // A view event is logged each time an Abuse result arrives, with
                                // the abuse value and the question's category ids.
                                trackPageWithMap("2080173378", "post", "edit_ans", "lqalrtvw", new HashMap<String, String>() {{
                                    put("type", "view");
                                    put("abuse", AbuseUtils.createAbuseLogValue(((PredictionResult.Abuse) result)));
                                    put("did", AbuseUtils.createCategoryIdLogValue(question.getCategory(), question.getSubCategory()));
                                }});
                            } else {
                                alertLayout.setVisibility(View.GONE);
                                alertDivider.setVisibility(View.GONE);
                            }
                        }))));


        // The warning link opens the explanation dialog and logs a click event.
        alertLink.setOnClickListener(v -> {
            AbuseAlertDialogFragment.newBuilder().build().show(getSupportFragmentManager(), "AbuseAlertDialogFragment");
            trackPageWithMap("2080173378", "post", "edit_ans", "lqalrtvw", new HashMap<String, String>() {{
                put("type", "click");
            }});
        });

        trackPageWithMap("2080173378", "detail", "edit_ans", "open", null);
    }

    /**
     * The post button calls this through the subclass. The async result reaches submitAnswer as
     * the access token. A failure goes to onLoadError, which retries by calling this method
     * again.
     */
    void postAnswer() {
        subscribeAsync(this::submitAnswer, this::onLoadError);
    }

    /**
     * Handles a failure from postAnswer and passes postAnswer itself as the retry action.
     */
    public void onLoadError(Throwable e) {
        handleErrorWithRetry(e, this::postAnswer, true);
    }

    /**
     * The text is read when this method runs with the token, not when the button was tapped, so
     * edits made in between are sent.
     */
    public void submitAnswer(String accessToken) {
        disposables.add(withProgress(
                getAnswerPostModel().postAnswer(accessToken, this.answerEditText.getText().toString(), this.questionId, this.answerId))
                .subscribe(result -> {
                    Toast.makeText(this, R.string.c_posted, Toast.LENGTH_SHORT).show();
                    trackPageWithMap("2080173378", "post", "edit_ans", "post", new HashMap<String, String>() {{
                        // Records whether the abuse warning was showing when the post succeeded.
                        put("alrt", String.valueOf(alertLayout.getVisibility() == View.VISIBLE));
                        if (question != null) {
                            put("did", AbuseUtils.createCategoryIdLogValue(question.getCategory(), question.getSubCategory()));
                        }

                    }});
                    // The screen closes only after a success; on an error the typed text stays for
                    // another attempt.
                    finish();
                }, this::handleSubmitError)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before the subclass calls setContentView, so the predictor exists when
        // setupViews wires up text changes. It is bound to this activity's lifecycle.
        abusePredictor = new AbusePredictor(getLifecycle(), this, AbuseThresholds.lenientPredictor);
        abusePredictor.initialize(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!reportShown) {
            reportShown = true;
            UserActionLogger.logScreen("edit-answer", "2080173378");
        }
    }

    /**
     * A null category or subcategory is replaced by CategoryBean.EMPTY, so the array always holds
     * two non-null entries. questionBean itself must not be null; the abuse stream waits for the
     * question before it calls this.
     */
    protected boolean isExcludedCategory(QuestionBean questionBean) {
        return ExcludedCategoryFilter.containsAnyCategory(new CategoryBean[]{
                questionBean.getCategory() == null ? CategoryBean.EMPTY : questionBean.getCategory(),
                questionBean.getSubCategory() == null ? CategoryBean.EMPTY : questionBean.getSubCategory()});
    }

    /**
     * Codes 1602 and 2013 each show a fixed dialog and stop without retry. Every other error,
     * including errors that are not API errors, goes to the retry handler, which calls
     * postAnswer again.
     */
    public void handleSubmitError(Throwable e) {
        if (e instanceof ChiebukuroApiException) {
            int code = ((ChiebukuroApiException) e).getErrorCode();
            if (code == 1602) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.c_unknown_error);
                builder.setMessage(R.string.c_myquestion_closed);
                builder.setPositiveButton(R.string.c_alert_ok, null);
                builder.show();
                // Returning here skips the retry handler, so the dialog is the only response and
                // the screen stays open.
                return;
            } else if (code == 2013) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.c_unknown_error);
                builder.setMessage(R.string.c_2013);
                builder.setPositiveButton(R.string.c_alert_ok, null);
                builder.show();
                return;
            }
        }
        handleErrorWithRetry(e, this::postAnswer, true);
    }

}
