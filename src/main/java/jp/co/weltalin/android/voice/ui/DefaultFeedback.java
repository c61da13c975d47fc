/*
 * Empty implementations of all five VoiceUiActions callbacks, usable as a do-nothing default or as
 * a base class that overrides only a few.
 */
package jp.co.weltalin.android.voice.ui;

/**
 * No-op implementation for {@link VoiceUiActions}
 */
public class DefaultFeedback implements VoiceUiActions {
    @Override
    public void onCloseClick() {
    }

    @Override
    public void onVoiceClick() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onKeyboardClick() {
    }

    @Override
    public void onHelpClick() {
    }
}
