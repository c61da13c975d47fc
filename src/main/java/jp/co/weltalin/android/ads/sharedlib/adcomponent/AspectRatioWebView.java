package jp.co.weltalin.android.ads.sharedlib.adcomponent;

import android.content.Context;

/**
 * This class measure the height forcibly with width and aspect ratio.
 * With a non-positive aspect ratio the given height is kept.
 */
public class AspectRatioWebView extends AdSdkWebView {

    private double aspectRatio;

    public AspectRatioWebView(Context context, double aspectRatio) {
        super(context);
        this.aspectRatio = aspectRatio;
    }

    /**
     * Height is derived from width. Ratio 0.5 at 320 px wide gives 160 px, and 0.333 at 100 px
     * gives 33 after truncation. The width spec passes through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);
        int height;
        if (aspectRatio > 0) {
            height = (int) (aspectRatio * specWidth);
        } else {
            height = specHeight;
        }
        // EXACTLY makes the WebView measurement keep this height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
