/*
 * Shows a non-cancelable dialog with no title, whose body and link come from the "body" and "url"
 * arguments.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import jp.co.weltalin.android.ychiebukuro.common.util.UrlUtils;

public class MessageDialogFragment extends DialogFragment {

    TextView bodyView;

    void bindBody() {
        // Needs arguments and a bound bodyView; a missing "body" key shows empty text.
        bodyView.setText(getArguments().getString("body"));
    }

    void openUrl() {
        UrlUtils.openUrl(getContext(), getArguments().getString("url"));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // The feature is requested before the dialog's content is set, as requestFeature
            // requires.
            dialog.getWindow().requestFeature(STYLE_NO_TITLE);
        }
        setCancelable(false);

        return dialog;
    }

    void close() {
        dismiss();
    }
}
