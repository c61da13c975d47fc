package jp.co.weltalin.android.ads.sharedlib.adcomponent;

import android.content.Context;
import android.graphics.Canvas;

import jp.co.weltalin.android.ads.sharedlib.util.Lifecycle2;

/**
 * This class reports drawing and {@link Lifecycle2} events to a {@link WebViewListener}.
 */
public class ListenableWebView extends AspectRatioWebView implements Lifecycle2 {

    /**
     * While this is null, every event is dropped.
     */
    private WebViewListener listener;

    public ListenableWebView(Context context, double aspectRatio) {
        super(context, aspectRatio);
        setWillNotDraw(false);  // This ensure that onDraw is always called
    }

    /**
     * Calls the load error event in the callback.
     */
    @Override
    public void start() {
        if (listener == null) return;
        listener.onLoadError();
    }

    /**
     * Calls the load completed event in the callback.
     */
    @Override
    public void stop() {
        if (listener == null) return;
        listener.onLoaded();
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
