/*
 * Shows the user's coin balance and a list of coin amounts in an AlertDialog built around
 * SelectCoinDialogView. onCreateDialog passes the view the two fields and passes onCoinSelected as
 * its callback. A pick goes through onCoinSelected, which writes it to the application's
 * QuestionSearchModel, tells the optional listener and closes the dialog. Cancel only dismisses
 * and leaves the model unchanged.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.model.QuestionSearchModel;
import jp.co.weltalin.android.ychiebukuro.ui.view.SelectCoinDialogView;
import jp.co.weltalin.android.ychiebukuro.ui.view.SelectCoinDialogView_;

/**
 * Dialog for choosing how many coins a new question offers. It shows the coins the user holds and
 * one option per amount; tapping an option stores it as the question's coins in the shared
 * question settings (the value QuestionSearchModel.search sends as chiecoin), tells the listener
 * and closes the dialog. Create it through CoinSelectFragment.builder(), which fills the two
 * fields from the arguments.
 */
public class CoinSelectDialogFragment extends DialogFragment {

    /**
     * Coins the user holds; shown at the top of the dialog.
     */
    long currentCoin;

    /**
     * Coins offered so far; its option starts checked.
     */
    long selectedCoin;

    /**
     * Kept only in this field, not in the arguments, like ConfirmDialogFragment's listener.
     */
    private SelectCoinDialogView.OnCoinSelectedListener listener;

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The two fields are read only here, so they must be set before the dialog is created; the
        // view uses the fragment's context, so the fragment must be attached.
        SelectCoinDialogView view = SelectCoinDialogView_.build(getContext());
        view.setCurrentCoin(currentCoin);
        // selectedCoin decides which option starts checked; the method reference sends the view's
        // pick back into this fragment.
        view.setupCoinOptions(selectedCoin, this::onCoinSelected);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);
        builder.setNegativeButton(R.string.dialog_cancel, (dialog, which) -> dismiss());
        return builder.create();
    }

    private void onCoinSelected(long coin) {
        // The field follows the pick, so it agrees with the model's coin value.
        selectedCoin = coin;
        // getActivity() must be non-null, so this needs the fragment still attached when the
        // option is tapped.
        QuestionSearchModel questionSettings =
                ((ChiebukuroApplication) getActivity().getApplication()).getModel().getQuestionSearchModel();
        questionSettings.setCoin(coin);
        // The model is updated even when no listener was set.
        if (listener != null) {
            listener.onCoinSelected(coin);
        }
        // Dismissing last lets the listener run while the dialog is still showing.
        dismiss();
    }

    public void setListener(SelectCoinDialogView.OnCoinSelectedListener listener) {
        this.listener = listener;
    }
}
