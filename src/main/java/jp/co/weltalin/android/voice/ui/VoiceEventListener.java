/*
 * Callback interface with nine no-argument events; DefaultEventListener gives an empty
 * implementation of every one.
 */
package jp.co.weltalin.android.voice.ui;

/**
 * Receives the user's actions on the voice screen and the screen's window events.
 */
public interface VoiceEventListener {
    void onClose();

    void onStop();

    void onBack();

    void onKeyboard();

    void onHelp();

    void onMic();

    void onRetry();

    void onDismiss();

    void onHide();
}
