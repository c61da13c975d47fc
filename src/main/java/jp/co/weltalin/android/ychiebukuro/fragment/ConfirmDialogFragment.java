/*
 * Builds a confirm dialog with a fixed title, message and buttons. The positive button calls the
 * registered Listener if one is set, and the negative button dismisses.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.co.weltalin.android.ychiebukuro.R;

public class ConfirmDialogFragment extends DialogFragment {

    /**
     * Held only in this field and saved in no Bundle, so a re-created fragment has no listener
     * until setListener is called again.
     */
    private Listener listener;

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.app_confirm_title);
        builder.setMessage(R.string.app_confirm_message);
        builder.setPositiveButton(R.string.app_confirm_positive, (di, i) -> {
            if (listener != null) {
                listener.onConfirm();
            }
        });
        builder.setNegativeButton(R.string.app_confirm_negative, (di, i) -> {
            dismiss();
        });

        return builder.create();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {

        void onConfirm();
    }
}
