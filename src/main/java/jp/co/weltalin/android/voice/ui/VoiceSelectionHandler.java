package jp.co.weltalin.android.voice.ui;

/**
 * Every callback receives the controller, and the text callbacks also receive a string.
 */
public interface VoiceSelectionHandler {
    boolean onSelect(VoiceController results);

    boolean onSelectText(VoiceController results, String acceptedText);

    boolean onCancel(VoiceController results);

    boolean onCancelText(VoiceController results, String rejectedText);
}
