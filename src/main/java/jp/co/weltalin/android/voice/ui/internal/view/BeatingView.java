/*
 * Draws a filled circle at 60% of the view's half-size and, while pulsing, a translucent ring
 * behind it whose radius follows the voice level. setConfig supplies the colour, and startPulsing,
 * stopPulsing and setPulseLevel drive the ring. playSequence runs a short scale-up-and-back beat
 * on the view's property animator before notifying a callback, and reset cancels that animator and
 * returns every field to idle.
 */
package jp.co.weltalin.android.voice.ui.internal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import jp.co.weltalin.android.voice.ui.VoiceConfig;

/**
 * The microphone circle shown while listening. While pulsing, a ring around it grows with the
 * voice level.
 */
public class BeatingView extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pulsePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * pulsing decides whether onDraw paints the ring at all; pulseLevel only matters while it is
     * true.
     */
    private boolean pulsing;
    private float pulseLevel;

    public BeatingView(Context context) {
        this(context, null);
    }

    public BeatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConfig(VoiceConfig config) {
        circlePaint.setColor(config.getOkColor());
        pulsePaint.setColor(config.getOkColor());
        // Alpha is set after the colour because setColor replaces the alpha as well; 0x40 out of
        // 0xFF leaves the ring about a quarter opaque.
        pulsePaint.setAlpha(0x40);
        invalidate();
    }

    public void reset() {
        // Cancelling first keeps a running beat from overwriting the scale reset below, and a
        // cancelled beat does not run its end action.
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
        pulsing = false;
        pulseLevel = 0f;
        invalidate();
    }

    public void startPulsing() {
        pulsing = true;
        invalidate();
    }

    public void stopPulsing() {
        pulsing = false;
        pulseLevel = 0f;
        invalidate();
    }

    /**
     * @param level voice level from 0 to 1
     */
    public void setPulseLevel(float level) {
        // The level is stored even when not pulsing, but a redraw happens only while pulsing.
        // Values outside 0 to 1 are not clamped.
        pulseLevel = level;
        if (pulsing) {
            invalidate();
        }
    }

    /**
     * Beats once, then calls the callback.
     */
    public void playSequence(final AnimationCallback callback) {
        // Cancelling an earlier beat also drops its end action, so when beats overlap only the
        // latest caller's callback runs.
        animate().cancel();
        // Scales up to 1.2 over 150 ms, then back to 1 over another 150 ms, so the callback fires
        // about 300 ms after the start.
        animate().scaleX(1.2f).scaleY(1.2f).setDuration(150).withEndAction(() ->
                animate().scaleX(1f).scaleY(1f).setDuration(150).withEndAction(() -> {
                    if (callback != null) {
                        callback.onAnimationEnd();
                    }
                }).start()).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // max is half the shorter side, so both circles fit inside the view; the solid circle uses
        // 60% of it.
        float max = Math.min(cx, cy);
        float radius = max * 0.6f;
        if (pulsing) {
            // The ring radius runs from the circle's edge at level 0 to max at level 1. For
            // example, a 200x100 view gives max 50 and radius 30, so level 0.5 draws the ring at
            // 40.
            canvas.drawCircle(cx, cy, radius + (max - radius) * pulseLevel, pulsePaint);
        }
        // Drawn after the ring so the solid circle covers the ring's centre.
        canvas.drawCircle(cx, cy, radius, circlePaint);
    }
}
