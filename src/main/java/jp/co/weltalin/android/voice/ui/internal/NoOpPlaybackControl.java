/*
 * Playback callbacks that do nothing when recognition starts or ends.
 */
package jp.co.weltalin.android.voice.ui.internal;

public class NoOpPlaybackControl implements PlaybackControl {
    @Override
    public void onStart() {

    }

    @Override
    public void onEnd() {

    }
}
