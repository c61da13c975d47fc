/*
 * Shows a native ad as a large in-feed item. It has a title line built from the ad title and a
 * shortened description, a sponsor line, a bottom label with a small icon, and a thumbnail loaded
 * from the ad's image URL. A subclass binds the child view fields after inflation, so setAd and
 * the listener setters need that to have happened.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import jp.co.weltalin.android.ads.nativead.YJNativeAdData;
import jp.co.weltalin.android.ychiebukuro.common.util.DensityUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.TextViewUtils;

public class RecommendBigInfeedItemView extends FrameLayout {
    LinearLayout labelLayout;
    LinearLayout rootLayout;
    TextView bottomText;
    ImageView thumbnail;
    TextView titleText;
    TextView subText;

    public RecommendBigInfeedItemView(Context context) {
        super(context);
    }

    public void setAd(YJNativeAdData ad) {
        // Descriptions of 38 or more characters are cut to 37 plus an ellipsis. For example, a
        // 50-character description shows its first 37 characters and "…", while a 37-character one
        // is shown whole.
        if (ad.getDescription().length() >= 38) {
            titleText.setText(ad.getTitle() + "｜" + ad.getDescription().substring(0, 37) + "…");
        } else {
            titleText.setText(ad.getTitle() + "｜" + ad.getDescription());
        }
        subText.setVisibility(View.VISIBLE);
        subText.setText(ad.getPrincipal());
        bottomText.setText(ad.getImarkText());
        // setCompoundDrawables uses the drawable's own bounds, so the icon is given an explicit
        // 13dp square before being placed to the right of the text.
        BitmapDrawable icon = new BitmapDrawable(getResources(), ad.getImages().getIcon());
        int px = DensityUtils.dpToPx(getContext(), 13);
        icon.setBounds(0, 0, px, px);
        bottomText.setCompoundDrawables(null, null, icon, null);
        Glide.with(getContext()).load(ad.getStandardImageUrl()).into(thumbnail);
    }

    public void setOnClickBottomTextListener(View.OnClickListener listener) {
        this.bottomText.setOnClickListener(listener);
        // A null listener leaves the label with a transparent background. Any other listener gets
        // the shared clickable style.
        if (listener == null) {
            this.bottomText.setBackgroundColor(0);
        } else {
            TextViewUtils.setClickableStyle(getContext(), this.bottomText);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.rootLayout.setOnClickListener(listener);
    }
}
