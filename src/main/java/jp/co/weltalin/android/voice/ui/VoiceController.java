/*
 * Drives a voice input screen and a speech recognizer session. The constructor builds the config,
 * then the recognizer (wired to the inner callback), then the effect controller. The screen is
 * built lazily; its buttons report to the event listener first and then ask the selection policy.
 * The show methods check the permission and the examples, open the screen, start listening and arm
 * two main-thread timers. The callback turns recognizer states into sounds, vibrations and screen
 * changes, and hands the kept text to the policy, restarting when the policy declines it.
 */
package jp.co.weltalin.android.voice.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.co.weltalin.android.voice.ui.internal.EffectController;
import jp.co.weltalin.android.voice.ui.internal.NoOpPlaybackControl;
import jp.co.weltalin.android.voice.ui.internal.PlaybackControl;
import jp.co.weltalin.android.yjvoice.RecognitionListener;
import jp.co.weltalin.android.yjvoice.RecognitionResult;
import jp.co.weltalin.android.yjvoice.YJVONbestResult;
import jp.co.weltalin.android.yjvoice.YJVO_STATE;
import jp.co.weltalin.android.yjvoice.YJVO_TYPE;

/**
 * Controller class to set hinter and listener for {@link VoiceScreen}.
 */
public class VoiceController {

    /**
     * Shared instances each collaborator field starts with; setPolicy and setEventListener fall
     * back to them on null, so those two fields never hold null.
     */
    private static final VoiceSelectionHandler defaultPolicy;
    private static final VoiceUiActions defaultFeedback;
    private static final VoiceEventListener defaultListener;
    private static final PlaybackControl defaultPlayback;

    static {
        defaultPolicy = new NoOpSelectionHandler();
        defaultFeedback = new DefaultFeedback();
        defaultListener = new DefaultEventListener();
        defaultPlayback = new NoOpPlaybackControl();
    }

    private final Activity activity;
    private final VoiceConfig config;
    private final RecognizerSession recognizer;
    private final EffectController effects;

    private VoiceSelectionHandler policy = defaultPolicy;
    private VoiceUiActions feedback = defaultFeedback;
    private VoiceEventListener listener = defaultListener;
    private PlaybackControl playback = defaultPlayback;

    private VoiceScreen screen;

    /**
     * Kept here so that a screen built later by getOrCreateScreen still receives examples and
     * hints set before it existed.
     */
    private final List<String> examples = new ArrayList<>();
    private final List<String> hints = new ArrayList<>();

    /**
     * Bound to the main looper, so both timer tasks run on the UI thread whichever thread
     * schedules them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs after the initial-silence delay and moves the screen to keyboard input, unless
     * PHRASE_START or an end state cancels it first.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            screen.switchToKeyboard();
        }
    };
    /**
     * Armed only when hints are enabled; refreshes the screen once the speech timeout passes.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            screen.refresh();
        }
    };

    /**
     * Set by a field initializer, which runs before the constructor body, so it is already
     * non-null when passed to createRecognizer.
     */
    private final RecognizerCallback callback = new RecognizerCallback();

    /**
     * Creates the controller and initializes the recognizer.
     *
     * @param appId     your app id
     * @param sharedKey your secret key
     */
    public VoiceController(Activity activity, String appId, String sharedKey) {
        this(activity, new AppCredentials(appId, sharedKey));
    }

    /**
     * checks for record permission.
     */
    private void checkRecordPermission() {
        // Throws instead of requesting the permission, so RECORD_AUDIO must be granted before any
        // show method is called.
        if (!hasRecordPermission(activity)) {
            throw new IllegalStateException(
                    "Manifest.permission.RECORD_AUDIO must be granted in advance."
            );
        }
    }

    /**
     * Throws if hints are enabled but no examples are set.
     */
    private void validateExamples() {
        // Throws IllegalStateException when isHintEnabled() is true and no examples were set.
        checkExamples(config, examples);
    }

    /**
     * Creates the controller and initializes the recognizer.
     *
     * @param credentials app id and shared key
     */
    public VoiceController(Activity activity, AppCredentials credentials) {
        this.activity = activity;
        // The config is created first because both the recognizer and the effect controller read
        // it.
        this.config = createConfig(activity);
        this.recognizer = createRecognizer(activity, credentials, config.getRecognizerConfig(), callback);
        this.effects = new EffectController(activity, config);
    }

    private void cancelTimers() {
        handler.removeCallbacks(hideTask);
        handler.removeCallbacks(timeoutTask);
    }

    private void scheduleTimers() {
        // Earlier posts are cleared first, so repeated calls leave one pending run of each task
        // instead of stacking them. Example: with an initial silence of 5000 ms, the keyboard
        // switch runs 5 s after this call unless speech starts or recognition ends first.
        cancelTimers();
        handler.postDelayed(hideTask, config.getInitialSilenceMillis());
        if (config.isHintEnabled()) {
            handler.postDelayed(timeoutTask, config.getSpeechTimeoutMillis());
        }
    }

    /**
     * Clears beating, timers and kept texts but leaves the recognizer running; abortRecognition
     * adds stopping it.
     */
    private void stopRecognition() {
        if (screen != null) {
            screen.stopBeating();
        }
        cancelTimers();
        callback.resetPending();
    }

    private void abortRecognition() {
        stopRecognition();
        // Only an active session is stopped, so when idle this touches only the UI and timers.
        if (recognizer.isRecognizing()) {
            recognizer.stopListening();
        }
    }

    /**
     * set application logic to decide whether selected text should be returned to user.
     *
     * @param policy what to do when user selects one of the recognized texts
     * @return the controller
     */
    public VoiceController setPolicy(VoiceSelectionHandler policy) {
        this.policy = policy != null ? policy : defaultPolicy;
        return this;
    }

    public void reset() {
        // Full teardown: the recognizer is released and the screen dismissed, so the next show
        // builds a new screen.
        destroy();
    }

    /**
     * Hands {@link #destroy()} to the screen and stops recognition.
     */
    public void start() {
        // Registers destroy as the screen's reveal listener; recognition state is cleared, but the
        // recognizer itself is not stopped here.
        getOrCreateScreen().setRevealListener(this::destroy);
        stopRecognition();
    }

    public void restart() {
        // When the screen fires this listener, onRetry is reported and start runs, which in turn
        // registers destroy as the reveal listener.
        getOrCreateScreen().setBeatingListener(() -> {
            listener.onRetry();
            start();
        });
        stopRecognition();
    }

    /**
     * Lazily creates the screen and wires its callbacks to this controller.
     */
    VoiceScreen getOrCreateScreen() {
        // The existing screen is returned, so the wiring below happens once per screen; destroy
        // clears the field so that the next call builds a fresh one.
        if (screen != null) {
            return screen;
        }
        // Pushes the sound resource ids into the effects before anything can play, because sounds
        // are loaded only when the effect's pool is first created.
        effects.applyConfig();
        screen = new VoiceScreen(activity, config);
        screen.setSearchSuggestions(examples);
        screen.setHints(hints);
        // Each handler reports to the event listener first, then asks the policy: true keeps the
        // screen as it is, false tears everything down through reset.
        screen.setActionListener(new VoiceScreen.ActionListener() {
            @Override
            public void onCloseClicked() {
                listener.onClose();
                if (policy.onCloseRequested(VoiceController.this)) {
                    return;
                }
                reset();
            }

            @Override
            public void onStopClicked() {
                listener.onStop();
                // Dropping the kept texts means a later end state finds no text to submit.
                callback.resetPending();
                abortRecognition();
            }

            @Override
            public void onBackClicked() {
                listener.onBack();
                if (policy.onCloseRequested(VoiceController.this)) {
                    return;
                }
                reset();
            }

            @Override
            public void onKeyboardClicked() {
                listener.onKeyboard();
                if (policy.onKeyboardRequested(VoiceController.this)) {
                    return;
                }
                reset();
            }

            @Override
            public void onHelpClicked() {
                listener.onHelp();
                // Timers are cancelled so neither the keyboard switch nor the timed refresh fires
                // while help is showing.
                screen.refresh();
                cancelTimers();
            }

            @Override
            public void onMicClicked() {
                listener.onMic();
                // A tap during an active session is ignored; otherwise listening starts again and
                // both timers are re-armed from now.
                if (recognizer.isRecognizing()) {
                    return;
                }
                recognizer.startListening();
                getOrCreateScreen().prepareListening();
                scheduleTimers();
            }

            @Override
            public void onExampleClicked(String text) {
                // The success vibration plays before the policy decides, whether or not the
                // example is accepted.
                effects.vibrateSuccess();
                if (policy.onSelectExample(VoiceController.this, text)) {
                    return;
                }
                reset();
            }
        });
        screen.setWindowListener(new VoiceScreen.WindowListener() {
            @Override
            public void onDismissed() {
                listener.onDismiss();
            }

            @Override
            public void onHidden() {
                listener.onHide();
            }
        });
        return screen;
    }

    /**
     * set application logic for button event feedback.
     *
     * @param listener what to do when user hits any key
     * @return the controller
     */
    public VoiceController setEventListener(VoiceEventListener listener) {
        this.listener = listener != null ? listener : defaultListener;
        return this;
    }

    /**
     * @return current config.
     */
    public VoiceConfig getConfig() {
        return config;
    }

    public void showDefault() {
        runWithScreen(VoiceScreen::open);
    }

    /**
     * set the string examples to show a user what words are available with this input method.
     *
     * @param examples examples to show
     * @return the controller
     */
    public VoiceController setExamples(Collection<String> examples) {
        // Replaces rather than appends; a null collection makes addAll throw NullPointerException
        // after the list has already been cleared.
        this.examples.clear();
        this.examples.addAll(examples);
        if (screen != null) {
            // A live screen gets the new list at once; otherwise the screen receives it when it is
            // created.
            screen.setSearchSuggestions(examples);
        }
        return this;
    }

    private Point getViewCenter(View view) {
        // Returns null for a missing view or one with no visible area, so callers fall back to
        // their unpositioned variant.
        if (view == null) {
            return null;
        }
        Rect r1 = new Rect();
        view.getGlobalVisibleRect(r1);
        if (r1.width() == 0 || r1.height() == 0) {
            return null;
        }

        Rect r2 = new Rect();
        view.getWindowVisibleDisplayFrame(r2);
        // Converts global coordinates to the window's visible frame by subtracting its top-left
        // corner. Example: a visible rect from (100, 300) to (200, 400) has its center at (150,
        // 350); with a frame left of 0 and top of 60, the result is (150, 290).
        return new Point(r1.centerX() - r2.left, r1.centerY() - r2.top);
    }

    public void restartAtPoint(float centerX, float centerY) {
        // Same as restart, except that the retry reopens at the given point through startAtPoint.
        getOrCreateScreen().setBeatingListener(() -> {
            listener.onRetry();
            startAtPoint(centerX, centerY);
        });
        stopRecognition();
    }

    public void restartAtView(View handle) {
        // Without a visible center, the unpositioned restart is used.
        Point center = getViewCenter(handle);
        if (center == null) {
            restart();
        } else {
            restartAtPoint(center.x, center.y);
        }
    }

    /**
     * Like {@link #startAtPoint(float, float)}, centered on the given view.
     * If the view is undrawn, {@link #start()} is used instead.
     *
     * @param icon the view
     */
    public void start(View icon) {
        Point center = getViewCenter(icon);
        if (center == null) {
            start();
        } else {
            startAtPoint(center.x, center.y);
        }
    }

    private void runWithScreen(Consumer<VoiceScreen> action) {
        // Both checks throw IllegalStateException and run before the recognizing guard, so a
        // missing permission or missing examples is reported even during an active session.
        checkRecordPermission();
        validateExamples();
        if (recognizer.isRecognizing()) return;
        final VoiceScreen screen = getOrCreateScreen();
        // The screen opens before listening starts, and the timers are armed last so their delays
        // count from the start of listening.
        action.accept(screen);
        recognizer.startListening();
        scheduleTimers();
    }

    boolean hasRecordPermission(Context context) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    static void checkExamples(VoiceConfig config, List<String> examples) {
        if (config.isHintEnabled() && examples.isEmpty()) {
            throw new IllegalStateException("Examples must be set. "
                    + "Call VoiceScreen#setExample() to set examples"
                    + " or turn the hintEnabled settings off by calling VoiceConfig#setHintEnabled() with the argument to false.");
        }
    }

    /**
     * Hands {@link #destroy()} to the screen at the given point and stops recognition.
     *
     * @param centerX x offset on the screen
     * @param centerY y offset on the screen
     */
    public void startAtPoint(float centerX, float centerY) {
        getOrCreateScreen().revealAt(centerX, centerY, this::destroy);
        stopRecognition();
    }

    public void showAtView(View handle) {
        Point center = getViewCenter(handle);
        if (center == null) {
            showDefault();
        } else {
            showAtPoint(center.x, center.y);
        }
    }

    public void showAtPoint(float x, float y) {
        runWithScreen(screen -> screen.openAt(x, y));
    }

    /**
     * destroy this recognizer instance.
     */
    void destroy() {
        // Timers are cancelled first, so hideTask and timeoutTask cannot run against the screen
        // that is dismissed and nulled below.
        stopRecognition();
        // A back press is reported only if a session was still active when teardown began.
        if (recognizer.isRecognizing()) {
            feedback.onBackPressed();
        }
        recognizer.release();
        // Nulling the screen makes the next getOrCreateScreen build and wire a new one; effects
        // are stopped only in this branch.
        if (screen != null) {
            screen.dismiss();
            screen = null;
            effects.stop();
        }
        // Playback is told that the session ended even when no screen existed.
        playback.onEnd();
    }

    VoiceConfig createConfig(Activity activity) {
        // Called from the constructor, so an override runs before a subclass's own fields are
        // initialized.
        return new VoiceConfig(activity);
    }

    RecognizerSession createRecognizer(Context context, AppCredentials credentials, RecognizerConfig config, RecognizerCallback callback) {
        return new RecognizerSession(context, credentials, config, callback);
    }

    /**
     * pendingText is submitted after a normal finish and fallbackText after an error or an
     * overlong utterance; every accepted result replaces both.
     */
    class RecognizerCallback implements RecognitionListener {

        String pendingText;
        String fallbackText;
        /**
         * Set by RECOGNIZE_START and cleared by handleEnd; an end state that arrives without a
         * start only cancels the timers.
         */
        private boolean started;

        @Override
        public void onState(YJVO_STATE state) {
            switch (state) {
                case RECOGNIZE_START:
                    effects.playStart();
                    effects.vibrateStart();
                    feedback.onCloseClick();
                    playback.onStart();
                    getOrCreateScreen().startBeating();
                    started = true;
                    // Texts left from an earlier session are dropped so this session cannot submit
                    // them.
                    pendingText = null;
                    fallbackText = null;
                    break;
                case PHRASE_START:
                    // Speech has begun, so the silence and speech-timeout timers no longer apply.
                    getOrCreateScreen().collapse();
                    cancelTimers();
                    break;
                case RECOGNIZE_FINISH:
                case RECOGNIZE_ERROR:
                case RECOGNIZE_CANCEL:
                case VOICE_TOO_LONG:
                case RECOGNIZE_TIMEOUT:
                    cancelTimers();
                    if (!started) return;
                    handleEnd(state);
                    break;
            }
        }

        void resetPending() {
            pendingText = null;
            fallbackText = null;
        }

        private void handleEnd(YJVO_STATE state) {
            getOrCreateScreen().stopBeating();
            // Cancel and error states are checked before the pending text, so only FINISH and
            // TIMEOUT can submit pendingText. Example: TIMEOUT with pendingText "hi" plays the
            // success effects and submits "hi"; TIMEOUT with no text plays the failure effects and
            // cancels input.
            if (state == YJVO_STATE.RECOGNIZE_CANCEL) {
                effects.playCancel();
                effects.vibrateCancel();
                feedback.onBackPressed();
                playback.onEnd();
                getOrCreateScreen().showHelp();
            } else if (state == YJVO_STATE.RECOGNIZE_ERROR || state == YJVO_STATE.VOICE_TOO_LONG) {
                effects.playFailure();
                effects.vibrateFailure();
                feedback.onHelpClick();
                if (!TextUtils.isEmpty(fallbackText)) {
                    submitText(fallbackText);
                } else {
                    playback.onEnd();
                    getOrCreateScreen().startInput();
                }
            } else if (!TextUtils.isEmpty(pendingText)) {
                effects.playSuccess();
                effects.vibrateSuccess();
                feedback.onVoiceClick();
                submitText(pendingText);
            } else {
                effects.playFailure();
                effects.vibrateFailure();
                feedback.onKeyboardClick();
                playback.onEnd();
                getOrCreateScreen().cancelInput();
            }
            // State is cleared after every end, so a second end state is stopped by the started
            // check.
            pendingText = null;
            fallbackText = null;
            started = false;
        }

        private void submitText(String text) {
            // When the policy declines the text, restart re-arms the retry listener instead of
            // closing the screen.
            if (!policy.onSelectText(VoiceController.this, text)) {
                restart();
            }
        }

        @Override
        public void onEnd() {
        }

        @Override
        public void onResult(int status, RecognitionResult result) {
            // Only N-best results with content are used; null results and other types are ignored.
            if (result != null && result.type == YJVO_TYPE.NBEST &&
                    result.getNbestResult() != null) {
                YJVONbestResult nbest = (YJVONbestResult) result;
                ResultText texts =
                        new ResultText(nbest, config.getNgMaskedMode());
                // Empty or dots-only text leaves the screen and the texts kept from the previous
                // result unchanged.
                if (!texts.hasText()) return;

                getOrCreateScreen().setResultText(texts.screenText);
                // Each accepted result overwrites the kept texts, so handleEnd uses the most
                // recent one.
                pendingText = texts.speechText;
                fallbackText = texts.recognizedText;
            }
        }

        @Override
        public void onVolume(short volume) {
            // Volume updates go straight to the screen, which is created if none exists.
            getOrCreateScreen().setVolumeLevel(volume);
        }
    }

    /**
     * Chooses, by masking mode, which text to display, which to submit after a finish and which
     * after an error.
     */
    static class ResultText {
        final String screenText, speechText, recognizedText;

        ResultText(YJVONbestResult nbest, RecognizerParams$NgMaskedMode ngMaskedMode) {
            // Clears the result's morpheme field before any text is read, so the passed object is
            // modified.
            nbest.morpheme = "";
            boolean isPartial =
                    nbest.resultState == YJVONbestResult.YJVO_STATE_RESULT.RESULT_STATE_PARTIAL;
            String displaText = nbest.getInterimText(0);
            String beepText = nbest.getText(0);
            String dialogText = nbest.getMaskedText();
            // SCREEN masks only the displayed text; SCREEN_AND_RESULT masks all three. Any other
            // mode uses the interim text for both display and submission while the result is
            // partial, and keeps the final text as the fallback. Example: in the default mode, a
            // partial result with interim "hel" and text "hello" shows and keeps "hel", with
            // "hello" as the fallback.
            switch (ngMaskedMode) {
                case SCREEN:
                    this.screenText = dialogText;
                    this.speechText = beepText;
                    this.recognizedText = beepText;
                    break;
                case SCREEN_AND_RESULT:
                    this.screenText = dialogText;
                    this.speechText = dialogText;
                    this.recognizedText = dialogText;
                    break;
                default:
                    this.screenText = isPartial ? displaText : beepText;
                    this.speechText = isPartial ? displaText : beepText;
                    this.recognizedText = beepText;
                    break;
            }
        }

        boolean hasText() {
            // Example: "..." fails and "a.." passes; isOnlyDots is reached only for non-empty
            // text.
            return !TextUtils.isEmpty(screenText) && !isOnlyDots(screenText);
        }

        private boolean isOnlyDots(String text) {
            for (char c : text.toCharArray()) if (c != '.') return false;
            return true;
        }
    }
}
