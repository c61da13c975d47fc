/*
 * A settings row pairing a label with a switch, whose label text comes from the SettingSwitchView
 * styleable in XML. The constructor keeps that text in label, and SettingSwitchView_ calls
 * applyLabel once the views are bound.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import jp.co.weltalin.android.ychiebukuro.R;

public class SettingSwitchView extends FrameLayout {

    private final String label;

    TextView labelText;

    SwitchCompat switchView;

    public SettingSwitchView(Context context) {
        this(context, null);
    }

    public SettingSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SettingSwitchView, defStyleAttr, 0);
        // Index 0 of the styleable is read, and with no attribute given the label is null; recycle
        // hands the TypedArray back for reuse.
        label = (String) a.getText(0);
        a.recycle();
    }

    void applyLabel() {
        labelText.setText(label);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void setChecked(boolean check) {
        switchView.setChecked(check);
    }

    /**
     * Changes only the shown text; label keeps the XML value, so a later applyLabel would restore
     * it.
     */
    public void setText(String text) {
        labelText.setText(text);
    }


}
