/*
 * Shows a profile's icon and QA grade for a grade-up notice. The two view fields are assigned by a
 * subclass after inflation.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import jp.co.weltalin.android.ychiebukuro.bean.ProfileBean;

/**
 * グレードアップを通知する場合のViewを集めたもの.
 */
public class GradeUpView extends FrameLayout {
    ImageView iconView;

    TextView gradeText;

    public GradeUpView(Context context) {
        super(context);
    }

    public GradeUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradeUpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Glide loads the image in the background and sets it on iconView when ready; the grade is
     * shown as text through String.valueOf.
     */
    public void setProfile(ProfileBean profile) {
        Glide.with(getContext())
                .load(profile.getImageUrl())
                .into(iconView);

        gradeText.setText(String.valueOf(profile.getQAGrade()));
    }
}
