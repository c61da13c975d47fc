/*
 * Dialog that announces new related questions for a keyword, with a count line and three actions.
 * Subclasses fill keyword and newlyCount and bind the views. updateViews then renders them and
 * attaches the confirm listener supplied by the caller. Close and no-display dismiss the dialog
 * and log a click when a tracker is set.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.common.util.AnalyticsTracker;
import jp.co.weltalin.android.ychiebukuro.common.util.GlobalFlag;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;
import jp.co.weltalin.android.ychiebukuro.service.RelatedQuestionKeywordPushService;

public class RelatedQuestionDialogFragment extends DialogFragment {

    String keyword;
    int newlyCount;

    TextView titleView;
    TextView countView;
    Button confirmButton;

    AnalyticsTracker tracker;
    AppPreferences store;

    View.OnClickListener confirmClickListener;

    void updateViews() {
        titleView.setText(getString(R.string.related_question_dialog_title, keyword));
        // The count line shows from 10 up: 9 hides it, 42 shows 42件, and 150 shows the fixed
        // 100件以上 label.
        countView.setVisibility(newlyCount < 10 ? View.GONE : View.VISIBLE);
        countView.setText(getString(R.string.related_question_dialog_count,
                (newlyCount < 100 ? String.valueOf(newlyCount) + "件" : "100件以上")));

        // The button receives the listener only if setConfirmClickListener was called before the
        // views are bound.
        confirmButton.setOnClickListener(confirmClickListener);
    }

    void onCloseClicked() {
        dismiss();

        logEvent("reqadlg", "close", "0");
    }

    void onNoDisplayClicked() {
        if (getActivity() != null) {
            // Scheduling needs an activity, but the timestamp below is saved either way.
            RelatedQuestionKeywordPushService.schedule(getActivity(), keyword);
        }
        store.lastHomeRegistFromRelatedQuestionTime()
                .set(System.currentTimeMillis());
        dismiss();

        logEvent("reqadlg", "nodisp", "0");
    }

    public void setConfirmClickListener(View.OnClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    public void setTracker(AnalyticsTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        store = new AppPreferences(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Sets the global flag each time the dialog stops, whichever button closed it.
        GlobalFlag.setEnabled(true);
    }

    private void logEvent(String page, String action, String label) {
        // If there is no activity, or no tracker was set through setTracker, the click is not
        // logged.
        if (getActivity() == null || tracker == null) {
            return;
        }
        tracker.trackClick(page, action, label, null);
    }
}
