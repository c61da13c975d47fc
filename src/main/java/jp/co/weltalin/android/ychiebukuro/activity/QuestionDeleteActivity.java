package jp.co.weltalin.android.ychiebukuro.activity;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import io.reactivex.android.schedulers.AndroidSchedulers;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.ychiebukuro.network.exception.ChiebukuroApiException;

/**
 * Deletes the user's own question. The caller has checked with the server whether it may be deleted
 * (an open question needs no check); the user gives an optional reason, chooses between
 * withdrawing and removing it, and confirms. The question repository then publishes the question
 * as cancelled, which closes its detail screen. QuestionDeleteActivity_ fills the extras and calls
 * setupViews.
 */
public class QuestionDeleteActivity extends BaseActivity {

    private static final String PAGE_ID = "YOUR_SPACE_ID";

    /** The question to delete. */
    long questionId = 0;
    /** True when the caller has already checked that the question may be deleted. */
    boolean confirmed = false;

    Toolbar toolbar;
    TextView messageText;
    EditText commentEdit;
    CheckBox removeCheck;
    Button deleteButton;

    void setupViews() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.question_delete_title);
        }
        // The question is shown by its detail screen underneath; its title is repeated here.
        disposables.add(getQuestionRepository().observeQuestion(questionId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(question -> {
                    if ("cancel".equals(question.getQueStatus())) {
                        return;
                    }
                    messageText.setText(getString(R.string.question_delete_message, question.getTitle()));
                }, DebugLog::logThrowable));

        UserActionLogger.logScreen("question-delete", PAGE_ID, String.valueOf(questionId));
    }

    private void showNotDeletable(int message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_question_title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }

    /**
     * The delete button: asks once more, then deletes.
     */
    void onDeleteClick() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_question_title)
                .setMessage(R.string.delete_question_confirm_message)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> deleteQuestion())
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    private void deleteQuestion() {
        final String comment = commentEdit.getText().toString();
        final boolean remove = removeCheck.isChecked();
        trackAction(PAGE_ID, "delete", remove ? "remove" : "cancel", "0", "", "");
        subscribeString(token -> disposables.add(withProgress(getQuestionRepository().deleteQuestion(token, questionId, comment, remove))
                .subscribe(ok -> {
                    Toast.makeText(this, R.string.question_delete_done, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }, error -> {
                    if (error instanceof ChiebukuroApiException
                            && ((ChiebukuroApiException) error).getErrorCode() == 1602) {
                        showNotDeletable(R.string.restricted_message);
                    } else {
                        handleErrorWithRetry(error, this::deleteQuestion, true);
                    }
                })));
    }

    void onHomeSelected() {
        finish();
    }
}
