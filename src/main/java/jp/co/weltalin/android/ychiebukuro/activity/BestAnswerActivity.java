/*
 * Lets the user mark one answer as the best answer, with an optional comment, and send that choice
 * to the question repository. The subclass reads questionId, answerId and previousFrom from the
 * intent, binds the view fields and then calls setupViews, which sets up tracking, the answer
 * preview and the comment counter. The keyboard hooks swap the submit button for the options row
 * and counter while typing, and they record that state in editingMode, which checkLogin reads for
 * its log. checkLogin gets a session, calls commitBestAnswer, and then either finishes the screen
 * or shows an error dialog; errors it does not map are retried by calling checkLogin again.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.common.util.AppLogger;
import jp.co.weltalin.android.ychiebukuro.common.util.EditTextUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.ychiebukuro.network.exception.ChiebukuroApiException;
import jp.co.weltalin.android.ychiebukuro.ui.view.ReplyView;
import jp.co.weltalin.android.ychiebukuro.ui.view.TextCountView;
import jp.co.weltalin.android.ychiebukuro.voice.SupplementTextWatcher;
import jp.co.weltalin.android.yssens.YSSensList;
import jp.co.weltalin.android.yssens.YSSensMap;
import jp.co.weltalin.android.yssens.YSSensLinkModule;

public class BestAnswerActivity extends BaseActivity {

    /**
     * Stays 0 unless the intent carries "qid"; it is sent as-is to commitBestAnswer.
     */
    long questionId = 0l;

    /**
     * Stays 0 unless the intent carries "aid"; setupViews observes this id, so it must be set
     * before setupViews runs.
     */
    long answerId = 0l;

    /**
     * Null when the intent has no "previousFrom" extra; it is then logged as a null "prev_fr"
     * value.
     */
    String previousFrom;

    /**
     * These view fields are null until the subclass binds them in onViewChanged, so nothing here
     * may touch them before setContentView.
     */
    Toolbar toolbar;

    ReplyView replyView;

    EditText editText;

    Button submitButton;

    RelativeLayout optionsLayout;

    TextCountView textCounter;

    /** コメントは0文字、または5〜200文字 */
    private static final TextCountView.Validator lengthValidator = length -> length == 0 || (length >= 5 && length <= 200);

    /**
     * While the keyboard is hidden, only the submit button shows and the field keeps at least 4
     * lines.
     */
    @Override
    protected void onKeyboardHidden() {
        submitButton.setVisibility(View.VISIBLE);
        optionsLayout.setVisibility(View.GONE);
        textCounter.setVisibility(View.GONE);
        // setMinLines asks for a layout and these hooks run on every layout pass: only a change is set.
        if (editText.getMinLines() != 4) editText.setMinLines(4);
        editingMode = false;
    }

    /**
     * While typing, the options row and the counter replace the submit button, and the field
     * shrinks to 2 lines to leave room for them.
     */
    @Override
    protected void onKeyboardShown() {
        submitButton.setVisibility(View.GONE);
        optionsLayout.setVisibility(View.VISIBLE);
        textCounter.setVisibility(View.VISIBLE);
        if (editText.getMinLines() != 2) editText.setMinLines(2);
        // checkLogin reads this flag to report whether the keyboard was open when the user
        // submitted.
        editingMode = true;
    }

    /**
     * Runs from both the submit button and the outer layout click. A false success leaves the
     * screen open with no message. A dialog only offers OK with no listener, so the user stays
     * here and can submit again.
     */
    void checkLogin() {
        // These section and link values are the same pair that setupViews declares in its "ba"
        // link module.
        trackAction("2080173414", "ba", "select", "0", "", "");
        // キーボードの表示状態を取得
        final String keyboardMode = editingMode ? "show" : "hide";

        // キーボードを隠す
        if (getCurrentFocus() != null) {
            // The editText window token is used because it belongs to the same window as whatever
            // view has focus.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        subscribeAsync(
                wssid -> {
                    // The comment text is read when the session arrives, not when the button was
                    // tapped, and it goes out as typed, including an empty string.
                    disposables.add(
                            withProgress(getQuestionRepository()
                                    .commitBestAnswer(wssid, questionId, answerId, editText.getText().toString()))
                            .subscribe(
                                    success -> {
                                        if (success) {
                                            // Toastを表示してActivityを終了させる
                                            Toast.makeText(BestAnswerActivity.this, R.string.best_answer_selected, Toast.LENGTH_SHORT).show();

                                            // 選択OKログ送信
                                            trackActionMap("2080173414", "detail", "select_ba", "selectba", new HashMap<String, String>() {
                                                {
                                                    // The comment length is the character count in the
                                                    // field at the moment success arrives; for example,
                                                    // a 12-character comment logs "12".
                                                    put("comment", String.valueOf(editText.getText().length()));
                                                    put("keyboard", keyboardMode);
                                                }
                                            });
                                            finish();
                                        }
                                    },
                                    e -> {
                                        // Anything other than an API error, such as a network
                                        // failure, goes to the retry handler, and its retry action
                                        // reruns this whole method.
                                        if (!(e instanceof ChiebukuroApiException)) {
                                            handleErrorWithRetry(e, this::checkLogin, true);
                                            return;
                                        }
                                        // 失敗の場合ChiebukuroApiExceptionからエラーコードを取得
                                        final ChiebukuroApiException apiException = (ChiebukuroApiException) e;
                                        final int errorCode = apiException.getErrorCode();
                                        // Each mapped code shows a dialog with its own message and
                                        // logs that same message string with the code. Unmapped
                                        // codes fall through to the retry handler.
                                        switch (errorCode) {
                                            case 1001:
                                                // Code 1001 is split by HTTP status: a 500 response
                                                // shows best_answer_error_server, and any other
                                                // status shows best_answer_error_failed.
                                                if (apiException.getResponse().getCode() == 500) {
                                                    // HTTPステータスが500の場合
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(BestAnswerActivity.this);
                                                    builder.setTitle(R.string.error_title);
                                                    builder.setMessage(R.string.best_answer_error_server);
                                                    builder.setPositiveButton(R.string.dialog_ok, null);
                                                    builder.show();

                                                    // エラーログ送信
                                                    trackActionMap("2080173414", "detail", "select_ba", "error", new HashMap<String, String>() {
                                                        {
                                                            put("code", String.valueOf(errorCode));
                                                            put("message", getString(R.string.best_answer_error_server));
                                                        }
                                                    });
                                                } else {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(BestAnswerActivity.this);
                                                    builder.setTitle(R.string.error_title);
                                                    builder.setMessage(R.string.best_answer_error_failed);
                                                    builder.setPositiveButton(R.string.dialog_ok, null);
                                                    builder.show();
                                                    // エラーログ送信
                                                    trackActionMap("2080173414", "detail", "select_ba", "error", new HashMap<String, String>() {
                                                        {
                                                            put("code", String.valueOf(errorCode));
                                                            put("message", getString(R.string.best_answer_error_failed));
                                                        }
                                                    });
                                                }
                                                break;

                                            // Codes 2003 and 2007 share one message,
                                            // best_answer_error_already_chosen.
                                            case 2003:
                                            case 2007: {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(BestAnswerActivity.this);
                                                builder.setTitle(R.string.error_title);
                                                builder.setMessage(R.string.best_answer_error_already_chosen);
                                                builder.setPositiveButton(R.string.dialog_ok, null);
                                                builder.show();
                                                // エラーログ送信
                                                trackActionMap("2080173414", "detail", "select_ba", "error", new HashMap<String, String>() {
                                                    {
                                                        put("code", String.valueOf(errorCode));
                                                        put("message", getString(R.string.best_answer_error_already_chosen));
                                                    }
                                                });
                                                break;
                                            }

                                            case 2001: {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(BestAnswerActivity.this);
                                                builder.setTitle(R.string.error_title);
                                                builder.setMessage(R.string.best_answer_error_not_selectable);
                                                builder.setPositiveButton(R.string.dialog_ok, null);
                                                builder.show();
                                                // エラーログ送信
                                                trackActionMap("2080173414", "detail", "select_ba", "error", new HashMap<String, String>() {
                                                    {
                                                        put("code", String.valueOf(errorCode));
                                                        put("message", getString(R.string.best_answer_error_not_selectable));
                                                    }
                                                });
                                                break;
                                            }

                                            case 2002: {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(BestAnswerActivity.this);
                                                builder.setTitle(R.string.error_title);
                                                builder.setMessage(R.string.best_answer_error_answer_deleted);
                                                builder.setPositiveButton(R.string.dialog_ok, null);
                                                builder.show();
                                                // エラーログ送信
                                                trackActionMap("2080173414", "detail", "select_ba", "error", new HashMap<String, String>() {
                                                    {
                                                        put("code", String.valueOf(errorCode));
                                                        put("message", getString(R.string.best_answer_error_answer_deleted));
                                                    }
                                                });
                                                break;
                                            }

                                            case 3001: {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(BestAnswerActivity.this);
                                                builder.setTitle(R.string.error_title);
                                                builder.setMessage(R.string.best_answer_error_question_deleted);
                                                builder.setPositiveButton(R.string.dialog_ok, null);
                                                builder.show();
                                                // エラーログ送信
                                                trackActionMap("2080173414", "detail", "select_ba", "error", new HashMap<String, String>() {
                                                    {
                                                        put("code", String.valueOf(errorCode));
                                                        put("message", getString(R.string.best_answer_error_question_deleted));
                                                    }
                                                });
                                                break;
                                            }

                                            // An unmapped API code, such as 9999, is handled like
                                            // a non-API error.
                                            default:
                                                handleErrorWithRetry(e, this::checkLogin, true);
                                                break;
                                        }
                                    }));
                },
                e -> handleErrorWithRetry(e, this::checkLogin, true)
        );
    }

    /**
     * Logs the same topnav/cncl pair that setupViews declares, then closes without sending
     * anything.
     */
    void onHomeSelected() {
        trackAction("2080173414", "topnav", "cncl", "0", "", "");
        finish();
    }

    /**
     * Called once the view fields are bound. It relies on answerId already being read from the
     * intent.
     */
    void setupViews() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_beta);
        }
        // tracking
        HashMap<String, String> xt = new HashMap<>();
        xt.put("prev_fr", previousFrom);
        trackCustomParams(xt);

        // These link modules declare the pairs later sent by onHomeSelected (topnav/cncl) and
        // checkLogin (ba/select).
        final YSSensLinkModule app = new YSSensLinkModule("topnav");
        app.addLink("cncl", "0");
        final YSSensLinkModule ba = new YSSensLinkModule("ba");
        ba.addLink("select", "0");

        trackScreen(
                "2080173414",
                "detail",
                "select_ba",
                xt,
                new YSSensList<YSSensMap>() {{
                    add(app.getMap());
                    add(ba.getMap());
                }}
        );

        // yssens
        AppLogger.getInstance().sendLog("select_ba");

        replyView.setCollapse(true);
        // The 5 and 200 in the hint must match the range in lengthValidator.
        editText.setHint(getString(R.string.best_answer_comment_hint, 5, 200));
        editText.addTextChangedListener(new SupplementTextWatcher(this));
        EditTextUtils.autoRequestLayout(editText);

        // The maximum of 200 matches lengthValidator's upper bound. At 201 characters the
        // validator fails, and at 0 it passes because the comment is optional.
        textCounter.setMax(200);
        textCounter.watchLength(editText, lengthValidator);

        // Each value the repository emits for this answer replaces the preview. The subscription
        // is kept in disposables together with the commit requests.
        disposables.add(getQuestionRepository()
                .observeAnswer(answerId)
                .subscribe(replyView::setAnswer)
        );
    }

    /**
     * Keeps the screen log to one entry per instance, however many times the activity resumes.
     */
    private boolean resumeLogged = false;

    @Override
    public void onBackPressed() {
        // Records how long the unsent comment was before super.onBackPressed closes the screen.
        trackActionMap("2080173414", "detail", "select_ba", "backkey", new HashMap<String, String>() {
            {
                put("comment", String.valueOf(editText.getText().length()));
            }
        });
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!resumeLogged) {
            resumeLogged = true;
            UserActionLogger.logScreen("post-select-ba", "2080173414");
        }
    }

    /**
     * Static, so the value is held by the class rather than by one instance. Only the two keyboard
     * hooks write it.
     */
    private static boolean editingMode = false;
}
