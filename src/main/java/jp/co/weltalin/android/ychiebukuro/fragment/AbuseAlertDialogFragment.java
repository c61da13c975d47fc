/*
 * A DialogFragment made through its Builder; onCreateDialog builds an AlertDialog with a fixed
 * title, a fixed message and one close button.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.androidannotations.api.builder.FragmentBuilder;

import jp.co.weltalin.android.ychiebukuro.R;

/**
 * Shown when the user taps the abuse alert under a question, answer, reply or supplement being
 * written: it tells that the text may be inappropriate and asks the user to read it again. The
 * alert itself appears only when the abuse check flagged the text. Create it through newBuilder.
 */
public class AbuseAlertDialogFragment extends DialogFragment {

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Built on the fragment's context, so the dialog follows the host's theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.abuse_alert_dialog_title);
        builder.setMessage(R.string.abuse_alert_dialog_message);
        // The only button dismisses the fragment, so the dialog offers no other action.
        builder.setPositiveButton(R.string.dialog_close, (dialog, which) -> dismiss());
        return builder.create();
    }

    /**
     * Carries no arguments of its own.
     */
    public static class Builder extends FragmentBuilder<Builder, AbuseAlertDialogFragment> {

        @Override
        public AbuseAlertDialogFragment build() {
            AbuseAlertDialogFragment fragment = new AbuseAlertDialogFragment();
            // Arguments go through setArguments, so they are kept when the system re-creates the
            // fragment.
            fragment.setArguments(args);
            return fragment;
        }
    }
}
