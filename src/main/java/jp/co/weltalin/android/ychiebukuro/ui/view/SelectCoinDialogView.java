/*
 * A coin-choice dialog body: setupCoinOptions adds one radio button per amount in coinAmounts to
 * amountGroup, and setCurrentCoin shows the user's balance. coinAmounts and the view fields are
 * set by SelectCoinDialogView_, so both methods need a built instance.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import jp.co.weltalin.android.ychiebukuro.R;

public class SelectCoinDialogView extends FrameLayout {

    RadioGroup amountGroup;

    TextView coinText;

    int[] coinAmounts;

    public SelectCoinDialogView(Context context) {
        super(context);
    }

    public void setupCoinOptions(long currentCoin, OnCoinSelectedListener listener) {
        RadioButton radioButton;

        // Each call appends a full set of buttons; the button whose amount equals currentCoin
        // starts checked, and a tap reports that amount.
        for (int i: coinAmounts) {
            radioButton = (RadioButton) inflate(getContext(), R.layout.item_coin_option, null);
            amountGroup.addView(radioButton);
            if (listener != null) {
                radioButton.setOnClickListener(v -> {
                    listener.onCoinSelected(i);
                });
            }
            radioButton.setText(getContext().getString(R.string.coin_option, i));
            if (currentCoin == i) {
                radioButton.setChecked(true);
            }
        }
    }

    public void setCurrentCoin(long currentCoin) {
        String coinCountString = getContext().getString(R.string.coin_current, currentCoin);
        // Balances under 25 get the not-enough note appended: 24 shows it, 25 does not.
        if (currentCoin < 25) {
            coinCountString += getContext().getString(R.string.coin_not_enough);
        }

        coinText.setText(coinCountString);
    }

    public interface OnCoinSelectedListener {
        void onCoinSelected(long coinCount);
    }
}
