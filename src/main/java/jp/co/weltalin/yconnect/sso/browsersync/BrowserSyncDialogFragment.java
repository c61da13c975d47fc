/*
 * Builds a non-cancelable dialog that asks whether to log the browser in as well. It forwards the
 * user's choice to the hosting activity when that activity implements Listener.
 */
package jp.co.weltalin.yconnect.sso.browsersync;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class BrowserSyncDialogFragment extends DialogFragment {

    public interface Listener {
        void onCancel(BrowserSyncDialogFragment dialog);
        void onConfirm(BrowserSyncDialogFragment dialog);
    }

    private Listener listener;

    public static BrowserSyncDialogFragment newInstance() {
        return new BrowserSyncDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the host does not implement Listener, listener stays null and every button and
        // back-key handler does nothing.
        if(context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("ブラウザーもログインしますか？");
        builder.setMessage("アプリとブラウザーどちらも便利に利用できます。");

        builder.setOnKeyListener(new DialogInterface.OnKeyListener(){

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts only on key release and consumes it, so one back press sends a single
                // onCancel. Other keys return false and pass through.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
                    if(listener!=null) listener.onCancel(BrowserSyncDialogFragment.this);
                    return true;
                }
                return false;
            }
        });

        builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(listener!=null) listener.onConfirm(BrowserSyncDialogFragment.this);
            }
        });

        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(listener!=null) listener.onCancel(BrowserSyncDialogFragment.this);
            }
        });

        // Because the dialog is non-cancelable, an outside touch cannot close it without a
        // callback. The back key still reaches onCancel through the key listener above.
        setCancelable(false);
        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the reference on detach means a detached fragment makes no calls into its
        // former host.
        if(listener!=null) {
            listener = null;
        }
    }

}
