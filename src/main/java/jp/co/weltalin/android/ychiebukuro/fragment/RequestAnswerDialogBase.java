/*
 * Lets the user choose a request type (none, type 1, or type 2 with an age index and sex) for a
 * question search. onCreateDialog copies the current choices from the application's shared
 * QuestionSearchModel into fields and builds an AlertDialog around RequestAnswerDialogView. The
 * view's listeners update only those fields. The model changes only when the submit button runs
 * submit, which writes the choice and reports through the callback. Page tracking runs on each
 * onCreateDialog, and the screen log runs once per instance in onResume.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.common.constants.PageOffsets;
import jp.co.weltalin.android.ychiebukuro.common.util.AnalyticsTracker;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.ychiebukuro.common.util.AppLogger;
import jp.co.weltalin.android.ychiebukuro.model.QuestionSearchModel;
import jp.co.weltalin.android.ychiebukuro.ui.view.RequestAnswerDialogView;
import jp.co.weltalin.android.ychiebukuro.ui.view.RequestAnswerDialogView_;

/**
 * 回答リクエストを設定するダイアログ
 */
public class RequestAnswerDialogBase extends DialogFragment {

    @Deprecated
    public interface RequestAnswerCallback {
        void onResult(boolean enable);
    }

    /**
     * Set from the fragment arguments by the subclass before onCreateDialog, which shows it in the
     * view.
     */
    long possessingCoin;

    /**
     * Working copy of the selections; cancelling leaves the shared model untouched.
     */
    private int ageIndex;
    private int sex;
    private int requestType;
    private QuestionSearchModel requestSettings;
    private RequestAnswerCallback callback;

    private boolean resumeLogged = false;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // This runs every time the dialog is built, including when it is rebuilt, so the page view
        // is counted each time.
        AnalyticsTracker analyticsTracker = new AnalyticsTracker(getActivity(), "2080173407",
                "dialog", "request");
        analyticsTracker.trackPageView(true);
        AppLogger.getInstance().sendLog("request");

        // The settings object is application-wide, so submit writes straight into shared state.
        requestSettings = ((ChiebukuroApplication) getActivity().getApplication()).getModel().getQuestionSearchModel();
        requestType = requestSettings.getRequestType();
        ageIndex = requestSettings.getRequestAgeIndex();
        sex = requestSettings.getRequestSex();

        RequestAnswerDialogView view = RequestAnswerDialogView_.build(getContext());
        view.setCurrentCoin(possessingCoin);
        // はじめにViewの状態を設定
        view.selectOption(requestType);
        // The spinner starts at the stored age index, and each selection overwrites ageIndex.
        view.setupAmountSpinner(requestSettings.getRequestAgeIndex(), amount -> ageIndex = amount);
        view.setupUnitSpinner(requestSettings.getRequestSex().intValue(),
                position -> sex = PageOffsets.requestAnswerSexes[position]);

        view.setOnCheckedChangeListener(type -> requestType = type);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.dlg_request_title);
        builder.setView(view);
        // Both buttons close the dialog; only submit writes to the model.
        builder.setPositiveButton(R.string.dlg_req_submit, (dialog, which) -> submit());
        builder.setNegativeButton(R.string.dlg_req_cancel, (dialog, which) -> dismiss());

        return builder.create();
    }

    /**
     * ダイアログOKボタンが押された時の処理
     */
    private void submit() {
        // Without a callback, no selection is written and the dialog only dismisses.
        if (callback != null) {
            switch (requestType) {
                // Type 1 needs no extra fields and always reports true.
                case 1:
                    requestSettings.setRequestType(1);
                    callback.onResult(true);
                    break;
                case 2:
                    // Age and sex are saved even when both turn out to be 0; for example, ageIndex
                    // 3 with sex 0 stores type 2 and reports true.
                    requestSettings.setRequestAgeIndex(ageIndex);
                    requestSettings.setRequestSex(sex);
                    if (ageIndex != 0 || sex != 0) {
                        requestSettings.setRequestType(2);
                        callback.onResult(true);
                    } else {
                        // どちらも0の場合は付与なしとして扱う
                        requestSettings.setRequestType(0);
                        callback.onResult(false);
                    }
                    break;
                // Type 0 or any unknown type stores 0 and reports false.
                default:
                    requestSettings.setRequestType(0);
                    callback.onResult(false);
                    break;
            }
        }
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!resumeLogged) {
            // 画面ログは初回のみ送る
            resumeLogged = true;
            UserActionLogger.logScreen("post-question-request", "2080173407");
        }
    }

    @Deprecated
    public void setCallback(RequestAnswerCallback callback) {
        this.callback = callback;
    }
}
