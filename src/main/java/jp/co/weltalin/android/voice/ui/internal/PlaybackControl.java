package jp.co.weltalin.android.voice.ui.internal;

/**
 * onEnd can be called more than once per session, from the end handling and again from destroy().
 */
public interface PlaybackControl {
    /**
     * Called when speech recognition starts.
     */
    void onStart();

    /**
     * Called when speech recognition ends.
     */
    void onEnd();
}
