package jp.co.weltalin.android.ads.sharedlib.adcomponent;

import android.content.Context;
import android.graphics.Canvas;

import jp.co.weltalin.android.ads.sharedlib.util.ViewabilityListener;

/**
 * This class reports drawing and {@link ViewabilityListener} events to a {@link WebViewListener}.
 */
public class ListenableWebView extends AspectRatioWebView implements ViewabilityListener {

    /**
     * While this is null, every event is dropped.
     */
    private WebViewListener listener;

    public ListenableWebView(Context context, double aspectRatio) {
        super(context, aspectRatio);
        setWillNotDraw(false);  // This ensure that onDraw is always called
    }

    /**
     * Calls the view out event in the callback.
     */
    @Override
    public void onViewOut() {
        if (listener == null) return;
        listener.onViewOut();
    }

    /**
     * Calls the view in event in the callback.
     */
    @Override
    public void onViewIn() {
        if (listener == null) return;
        listener.onViewIn();
    }

    /**
     * This runs on every redraw, so onDrawn can fire many times for one load.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener == null) return;
        listener.onDrawn();
    }

    /**
     * set invoked callback instance
     *
     * @param listener callback instance.
     */
    public void setWebViewListener(WebViewListener listener) {
        this.listener = listener;
    }

}
