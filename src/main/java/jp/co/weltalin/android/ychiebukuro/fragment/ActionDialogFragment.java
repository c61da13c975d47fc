/*
 * Base dialog that offers to add a keyword, with its category ID, to the interest model.
 * Subclasses fill keyword and categoryId and bind messageView and the buttons. The dialog drops
 * its title bar, and each button handler ends in dismiss(); the suppress handler first records the
 * current time in preferences.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;

public class ActionDialogFragment extends DialogFragment {

    String keyword;
    long categoryId;

    TextView messageView;

    AppPreferences store;

    void updateMessage() {
        // Formats keyword into the message resource, so messageView must already be bound.
        messageView.setText(getString(R.string.action_dialog_message, keyword));
    }

    void onCancelClicked() {
        dismiss();
    }

	void onSuppressClicked(){
        store.lastAppealHomeRegistrationTime()
                .set(System.currentTimeMillis());
		dismiss();
	}

    void onConfirmClicked() {
        ChiebukuroApplication application = (ChiebukuroApplication) getActivity().getApplication();
        application.getModel().getInterestModel()
                .addItemAndReload(keyword, null, categoryId);
        dismiss();
        // The application is the toast's context, and the toast is shown after dismiss(), so it
        // does not rely on the fragment still being attached.
        Toast.makeText(application, R.string.toast_action_dialog_success, Toast.LENGTH_SHORT)
                .show();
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
}
