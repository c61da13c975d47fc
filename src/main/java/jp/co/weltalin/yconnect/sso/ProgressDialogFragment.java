/*
 * Wraps one ProgressDialog in a DialogFragment, reading its message and cancelability from the
 * fragment arguments under the keys "Message" and "Cancelable". The dialog is built once and
 * returned again on later onCreateDialog calls until onDestroy drops it.
 */
package jp.co.weltalin.yconnect.sso;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    private ProgressDialog progressDialog = null;

    public ProgressDialogFragment() {
    }

    public static ProgressDialogFragment newInstance() {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        return fragment;
    }

    @Override
    public Dialog getDialog() {
        // Returns the held dialog, which is null before onCreateDialog and after onDestroy.
        return progressDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before this runs; a missing "Cancelable" key means the dialog
        // cannot be cancelled.
        Boolean cancelable = getArguments().getBoolean("Cancelable", false);
        setCancelable(cancelable);
        if (null != progressDialog) {
            return progressDialog;
        }

        progressDialog = new ProgressDialog(getActivity());

        String message = getArguments().getString("Message");
        progressDialog.setMessage(message);

        return progressDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        progressDialog = null;
    }
}
