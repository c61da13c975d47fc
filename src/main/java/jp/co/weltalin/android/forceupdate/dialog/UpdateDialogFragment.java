/*
 * Shows a non-cancelable alert built from an UpdateInfo passed in the fragment arguments, or a
 * plain error alert when the arguments or the info are missing. newInstance stores the info under
 * the "update" key, and onCreateDialog reads it back, using string resources when the title or
 * message is null. Up to three buttons fill the positive, negative and neutral slots in order.
 * Their click handlers are attached only after the dialog is shown, so each ButtonClickListener
 * decides whether the dialog closes.
 */
package jp.co.weltalin.android.forceupdate.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.forceupdate.ForceUpdate;
import jp.co.weltalin.android.forceupdate.R;
import jp.co.weltalin.android.forceupdate.log.LoggerHolder;
import jp.co.weltalin.android.forceupdate.vo.Button;
import jp.co.weltalin.android.forceupdate.vo.UpdateInfo;

public class UpdateDialogFragment extends DialogFragment {

    /**
     * The "update" key must match the one read in onCreateDialog. Passing the info as a Parcelable
     * in the arguments lets it survive when the fragment is recreated.
     */
    public static UpdateDialogFragment newInstance(UpdateInfo updateInfo) {
        UpdateDialogFragment dialogFragment = new UpdateDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("update", updateInfo);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Has no buttons, and it is returned before setCancelable(false) runs.
     */
    private Dialog createErrorDialog() {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.error_dialog_title))
                .setMessage(getString(R.string.error_dialog_message))
                .create();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // 引数/パラメータチェック
        Bundle args = getArguments();
        if (args == null) {
            return createErrorDialog();
        }
        UpdateInfo update = args.getParcelable("update");
        if (update == null) {
            return createErrorDialog();
        }

        String title = (update.getTitle() == null)
                ? getString(R.string.update_dialog_title)
                : update.getTitle();

        String message = (update.getMessage() == null)
                ? getString(R.string.update_dialog_message)
                : update.getMessage();

        // A null list counts as empty, so no buttons are added below.
        final List<Button> dialogButtons = update.getButtons() == null
                ? new ArrayList<Button>()
                : update.getButtons();

        // Back presses and touches outside the dialog are ignored, so only a "dismiss" button
        // closes it.
        setCancelable(false);

        // define the alert dialog builder
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message);

        // The listener is null here because the real handlers are set in onShow. Entries past the
        // third are ignored: four buttons fill only indexes 0 to 2.
        if(dialogButtons.size() > 0) {
            alertDialog.setPositiveButton(dialogButtons.get(0).getTitle(), null);
        }
        if(dialogButtons.size() > 1) {
            alertDialog.setNegativeButton(dialogButtons.get(1).getTitle(), null);
        }
        if(dialogButtons.size() > 2) {
            alertDialog.setNeutralButton(dialogButtons.get(2).getTitle(), null);
        }

        // get the alert dialog which will be shown
        final AlertDialog dialog = alertDialog.create();

        // Buttons exist only once the dialog is shown. Replacing a button's OnClickListener
        // overrides AlertDialog's own handler, which would dismiss the dialog after any click, so
        // a "link" button leaves the dialog open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null && dialogButtons.size() > 0) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                            new ButtonClickListener(dialogButtons.get(0)));
                }
                if (dialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null && dialogButtons.size() > 1) {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
                            new ButtonClickListener(dialogButtons.get(1)));
                }
                if (dialog.getButton(AlertDialog.BUTTON_NEUTRAL) != null && dialogButtons.size() > 2) {
                    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(
                            new ButtonClickListener(dialogButtons.get(2)));
                }
            }
        });

        return dialog;
    }

    /**
     * A type other than "dismiss" or "link", or a "link" with a null URL, does nothing.
     */
    private class ButtonClickListener implements View.OnClickListener {

        private final Button button;

        ButtonClickListener(Button button) {
            this.button = button;
        }

        @Override
        public void onClick(View view) {
            if("dismiss".equals(button.getType())) {
                dismiss();
            }else if("link".equals(button.getType())) {
                if(button.getUrl() != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(button.getUrl()));
                    // If starting the activity fails, for example because no app handles the URL,
                    // the error is logged. It is rethrown only in strict mode; otherwise the
                    // dialog stays open.
                    try {
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        LoggerHolder.getLogger().error(e.getMessage(), e);
                        if (ForceUpdate.getInstance().isStrict()) {
                            throw e;
                        }
                    }
                }
            }
        }
    }

}
