/*
 * Implements every VoiceEventListener method as an empty body. It can be passed where a listener
 * is required, or subclassed to override only the events of interest.
 */
package jp.co.weltalin.android.voice.ui;

/**
 * No-op implementation for {@link VoiceEventListener}
 */
public class DefaultEventListener implements VoiceEventListener {
    @Override
    public void onClose() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onBack() {
    }

    @Override
    public void onKeyboard() {
    }

    @Override
    public void onHelp() {
    }

    @Override
    public void onMic() {
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onHide() {
    }
}
