/*
 * A dialog body for requesting answers: it shows the user's coin count, fills two spinners from
 * string-array resources, and offers three radio options, of which only the second reveals the
 * point layouts. Its view fields start null and are filled by RequestAnswerDialogView_ after it
 * inflates the layout, so every method here must run only after that binding. Callers pick the
 * starting option with selectOption and hear about user choices through TabSelectListener and
 * SpinnerItemListener.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import jp.co.weltalin.android.ychiebukuro.R;

public class RequestAnswerDialogView extends FrameLayout {

    TextView coinLayout;

    RelativeLayout pointLayout;

    Spinner amountSpinner;

    RelativeLayout pointNoteLayout;

    Spinner unitSpinner;

    RadioButton radioDefault;

    RadioButton radioSecond;

    RadioButton radioFirst;

    public RequestAnswerDialogView(Context context) {
        super(context);
    }

    /**
     * Fills the spinner from the request_answer_ages array and preselects currentPos, which must
     * be a valid index into that array. A null posListener sets no listener, so any earlier one
     * stays attached.
     */
    public void setupAmountSpinner(final int currentPos, final SpinnerItemListener posListener) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.request_answer_ages, R.layout.item_request_answer_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        amountSpinner.setAdapter(adapter);
        amountSpinner.setSelection(currentPos);
        if (posListener != null) {
            amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only the position is passed on; the parent, row view and id are dropped.
                    posListener.onItemSelected(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Option numbers match those reported by setOnCheckedChangeListener: 1 checks radioFirst, 2
     * checks radioSecond, and any other value, such as 0 or 5, falls back to radioDefault.
     */
    public void selectOption(int option) {
        switch (option) {
            case 1:
                radioFirst.setChecked(true);
                setPointLayoutVisible(false);
                break;
            case 2:
                radioSecond.setChecked(true);
                setPointLayoutVisible(true);
                break;
            default:
                radioDefault.setChecked(true);
                setPointLayoutVisible(false);
                break;
        }
    }

    public void setCurrentCoin(long currentCoin) {
        // The long coin count is the format argument of the request_answer_current_coin string.
        coinLayout.setText(getContext().getString(R.string.request_answer_current_coin, currentCoin));
    }


    public interface TabSelectListener {
        void onOptionSelected(int option);
    }

    public interface SpinnerItemListener {
        void onItemSelected(int pos);
    }

    /**
     * Each listener returns early on uncheck events, so when the choice moves only the newly
     * checked button updates the layouts and calls back. setChecked fires these listeners when the
     * state changes, so a selectOption call made after this also reaches listener, which must be
     * non-null.
     */
    public void setOnCheckedChangeListener(TabSelectListener listener) {
        radioDefault.setOnCheckedChangeListener((button, checked) -> {
            if (!checked) {
                return;
            }
            setPointLayoutVisible(false);
            listener.onOptionSelected(0);
        });
        radioSecond.setOnCheckedChangeListener((button, checked) -> {
            if (!checked) {
                return;
            }
            setPointLayoutVisible(true);
            listener.onOptionSelected(2);
        });
        radioFirst.setOnCheckedChangeListener((button, checked) -> {
            if (!checked) {
                return;
            }
            setPointLayoutVisible(false);
            listener.onOptionSelected(1);
        });
    }

    public void setupUnitSpinner(final int currentPos, final SpinnerItemListener posListener) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.request_answer_sexes, R.layout.item_request_answer_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(adapter);
        unitSpinner.setSelection(currentPos);
        if (posListener != null) {
            unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    posListener.onItemSelected(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * The point layout and its note are always shown or hidden together; GONE also takes them out
     * of the layout.
     */
    private void setPointLayoutVisible(boolean isVisible) {
        if (isVisible) {
            pointLayout.setVisibility(View.VISIBLE);
            pointNoteLayout.setVisibility(View.VISIBLE);
        } else {
            pointLayout.setVisibility(View.GONE);
            pointNoteLayout.setVisibility(View.GONE);
        }
    }
}
