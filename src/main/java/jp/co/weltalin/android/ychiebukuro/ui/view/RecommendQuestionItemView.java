/*
 * A single FrameLayout card shows either a native ad or a question in the same child views. setAd
 * and setQuestion each switch the subtitle, the status row and the answer count on or off, so a
 * reused card shows only what its latest data needs. The child view fields are filled by
 * RecommendQuestionItemView_ once it inflates, so neither setter may run before that. Item clicks
 * go to the inner container, and the bottom text has its own listener.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import jp.co.weltalin.android.ads.nativead.YJNativeAdData;
import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.QuestionBean;
import jp.co.weltalin.android.ychiebukuro.common.constants.OpenStatusCheck;
import jp.co.weltalin.android.ychiebukuro.common.util.DensityUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.TextViewUtils;

public class RecommendQuestionItemView extends FrameLayout {

    LinearLayout container;

    TextView titleView;

    TextView subtitleView;

    TextView bottomText;

    ImageView thumbnail;

    LinearLayout statusLayout;

    TextView answerStatus;

    TextView answerCount;

    public RecommendQuestionItemView(final Context context) {
        super(context);
    }

    public void setAd(final YJNativeAdData ad) {
        titleView.setText(ad.getTitle());

        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setText(ad.getPrincipal());

        bottomText.setText(ad.getImarkText());
        statusLayout.setVisibility(View.GONE);
        answerCount.setVisibility(View.GONE);
        // The ad icon bitmap is wrapped as a drawable. setCompoundDrawables uses the drawable's
        // own bounds, so they are set to a 13 dp square first; without them the icon would draw at
        // zero size.
        final Drawable drawable = new BitmapDrawable(getResources(), ad.getImages().getIcon());
        final int size = DensityUtils.dpToPx(getContext(), 13);
        drawable.setBounds(0, 0, size, size);
        bottomText.setCompoundDrawables(null, null, drawable, null);

        Glide.with(getContext())
                .load(ad.getStandardImageUrl())
                .into(thumbnail);
    }

    public void setOnClickBottomTextListener(final OnClickListener listener) {
        bottomText.setOnClickListener(listener);
        if (listener == null) {
            // With no listener, the background colour is set to 0, which clears the selectable
            // background that an earlier non-null listener put there.
            bottomText.setBackgroundColor(0);
        } else {
            TextViewUtils.setSelectableBackground(getContext(), bottomText);
        }
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // Clicks are wired to the inner container rather than to this frame, so only taps on the
        // container area fire the listener.
        container.setOnClickListener(listener);
    }

    public void setQuestion(final QuestionBean questionBean) {
        titleView.setText(questionBean.getTitle());

        subtitleView.setVisibility(View.GONE);

        bottomText.setText(questionBean.getCategory().getCategory());
        // Removes the ad icon that setAd may have left on this view when it is reused.
        bottomText.setCompoundDrawables(null, null, null, null);

        statusLayout.setVisibility(View.VISIBLE);
        // isOpenOrActive is asked three times with the same status, so the label, its colour and
        // its icon always agree: open gives accepting text, open colour and open icon, and
        // anything else gives the resolved set.
        answerStatus.setText(
                OpenStatusCheck.isOpenOrActive(questionBean.getQueStatus())
                        ? R.string.question_status_accepting
                        : R.string.question_status_resolved);
        answerStatus.setTextColor(ContextCompat.getColor(getContext(),
                OpenStatusCheck.isOpenOrActive(questionBean.getQueStatus())
                        ? R.color.status_open_text
                        : R.color.status_closed_text));
        answerStatus.setCompoundDrawablesWithIntrinsicBounds(
                0, 0,
                OpenStatusCheck.isOpenOrActive(questionBean.getQueStatus())
                        ? R.drawable.ic_status_open
                        : R.drawable.ic_status_closed,
                0);

        answerCount.setVisibility(View.VISIBLE);
        answerCount.setText(String.valueOf(questionBean.getAnsCount()));

        Glide.with(getContext())
                .load(questionBean.getImageURL())
                .into(thumbnail);
    }

}
