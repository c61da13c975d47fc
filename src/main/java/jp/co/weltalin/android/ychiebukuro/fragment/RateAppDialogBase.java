/*
 * Asks the user to rate the app, send feedback, or close the prompt. The subclass binds
 * messageView and the buttons and then calls these handlers. Confirming, rating and feedback each
 * store a flag in AppPreferences that hides the review prompt before dismissing. Cancel only
 * dismisses and leaves the flag unchanged.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.common.util.AppVersionUtil;
import jp.co.weltalin.android.ychiebukuro.list.HtmlUtils;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;

public class RateAppDialogBase extends DialogFragment {
    /**
     * Preferences store, created in onCreate; every handler except onCancel writes through it, so
     * it needs onCreate to have run.
     */
    AppPreferences listener;

    /**
     * Bound by the subclass from the layout; updateMessage needs it to be non-null.
     */
    TextView messageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        listener = new AppPreferences(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // requestFeature has to be called before the dialog's content is set, so it is
            // requested while the dialog is being built.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    void updateMessage() {
        // The message string resource is read as HTML, so any markup in it is shown as styled
        // text.
        messageView.setText(HtmlUtils.fromHtml(getString(R.string.dialog_rate_app_msg)));
    }

    void onConfirm() {
        listener.isReviewDialogHidden()
                .put(true);
        dismiss();
    }

    void onCancel() {
        dismiss();
    }

    void onRateOnStore() {
        listener.isReviewDialogHidden()
                .put(true);

        String url = "market://details?id=com.example.qaapp";
        Uri uri = Uri.parse(url);
        // An ACTION_VIEW intent on a market URI opens the app's page in whatever store app handles
        // that scheme.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            // No application can open the store link; the dialog is still dismissed below.
        }
        dismiss();
    }

    void onFeedback() {
        listener.isReviewDialogHidden()
                .put(true);

        String url = String.format("https://feedback.example/voc/knowledge-app-voc/input?q1=Android&q3=%1$s",
                getContext() == null ? "" : AppVersionUtil.getVersionName(getContext()));
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
        dismiss();
    }

}
