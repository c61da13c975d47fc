/*
 * A row that shows a SimpleInfo's title and body in two text views. The view fields are not
 * assigned here, so setMenuRowContents works only after a subclass has inflated its layout and
 * filled them.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.weltalin.android.ychiebukuro.bean.SimpleInfo;

public class AboutAppRowView extends FrameLayout {

    TextView titleView;

    TextView descriptionView;

    public AboutAppRowView(Context context) {
        this(context, null);
    }

    public AboutAppRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AboutAppRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuRowContents(SimpleInfo simpleInfo) {
        titleView.setText(simpleInfo.getTitle());
        descriptionView.setText(simpleInfo.getBody());
    }
}
