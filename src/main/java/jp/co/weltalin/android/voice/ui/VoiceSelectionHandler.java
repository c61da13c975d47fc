/*
 * Callbacks for keyboard, close, accepted-text and example selections, each given the
 * VoiceController and returning a boolean.
 */
package jp.co.weltalin.android.voice.ui;

public interface VoiceSelectionHandler {
    boolean onKeyboardRequested(VoiceController results);

    boolean onSelectText(VoiceController results, String acceptedText);

    boolean onCloseRequested(VoiceController results);

    boolean onSelectExample(VoiceController results, String exampleText);
}
