/*
 * Answers every VoiceSelectionHandler callback with false and ignores the controller and text
 * passed in, giving an implementation that reacts to no keyboard, close, text or example event.
 */
package jp.co.weltalin.android.voice.ui;

/**
 * No-op implementation for {@link VoiceSelectionHandler}
 */
public class NoOpSelectionHandler implements VoiceSelectionHandler {
    @Override
    public boolean onKeyboardRequested(final VoiceController controller) {
        return false;
    }

    @Override
    public boolean onSelectText(final VoiceController controller, final String text) {
        return false;
    }

    @Override
    public boolean onCloseRequested(final VoiceController controller) {
        return false;
    }

    @Override
    public boolean onSelectExample(final VoiceController controller, final String text) {
        return false;
    }
}
