/*
 * Owns one lazily created YJVORecognizer, feeding its callbacks to the given listener through a
 * RecognizerListenerProxy and applying the stored config before each start. startListening creates
 * the recognizer on first use, and stopListening records the stop time. release detaches the
 * listener and destroys the recognizer, delaying destruction so it falls at least one second after
 * the last stop. After release, the next start builds a fresh recognizer.
 */
package jp.co.weltalin.android.voice.ui;

import android.content.Context;
import android.os.Handler;

import jp.co.weltalin.android.yjvoice.RecognitionListener;
import jp.co.weltalin.android.yjvoice.YJVORecognizer;

class RecognizerSession {
    private final Context context;
    private final RecognitionListener listener;
    private final RecognizerConfig recognizerConfig;
    private final AppCredentials sessionParams;
    private RecognizerListenerProxy listenerProxy;
    private VoiceRoute route;
    private YJVORecognizer recognizer;
    /**
     * Milliseconds of the last stop, reset to 0 on creation, so a release with no stop since then
     * sees a huge elapsed time and destroys at once.
     */
    private long lastStopTime;

    RecognizerSession(
        final Context context,
        final AppCredentials sessionParams,
        final RecognizerConfig recognizerConfig,
        final RecognitionListener listener
    ) {
        this.context = context;
        this.sessionParams = sessionParams;
        this.recognizerConfig = recognizerConfig;
        this.listener = listener;
    }

    public void stopListening() {
        if (recognizer == null) {
            return;
        }
        recognizer.stop();
        lastStopTime = System.currentTimeMillis();
    }

    public void startListening() {
        // The config is reapplied on every start, not only at creation, and both calls go through
        // getRecognizer, which builds the recognizer the first time.
        applyConfig(getRecognizer(), recognizerConfig);
        getRecognizer().start();
    }

    public void release() {
        if (recognizer == null) {
            return;
        }

        if (listenerProxy != null) {
            // remove listener so we don't receive callbacks after release is called
            listenerProxy.setDelegate(null);
            listenerProxy = null;
        }

        // Example: a stop 300 ms ago gives elapsed 300, so destroy is posted 700 ms later; a stop
        // 1500 ms ago destroys immediately.
        final long elapsed = System.currentTimeMillis() - lastStopTime;
        if (elapsed > 1000) {
            recognizer.destroy();
            recognizer = null;
            return;
        }
        // destroy the recognizer no earlier than one second after the last stop
        new Handler().postDelayed(recognizer::destroy, 1000 - elapsed);
        // The field is cleared at once so a later start creates a new recognizer while the old one
        // waits for its delayed destroy.
        recognizer = null;
    }

    private YJVORecognizer getRecognizer() {
        if (recognizer == null) {
            recognizer = createRecognizer();
        }
        return recognizer;
    }

    private YJVORecognizer createRecognizer() {
        lastStopTime = 0;
        final YJVORecognizer recognizer = newRecognizer();
        listenerProxy = new RecognizerListenerProxy();
        listenerProxy.setDelegate(listener);
        recognizer.init(listenerProxy, context);
        recognizer.setAppCredentials(sessionParams.getAppId(), sessionParams.getAppKey());
        recognizer.setEnabled(true);
        if (route != null) {
            recognizer.setVoiceRoute(route.toYjvoVoiceRoute());
        }
        return recognizer;
    }

    private void applyConfig(final YJVORecognizer recognizer, final RecognizerConfig config) {
        recognizer.setFilter(config.getFilter().toYjvoFilter());
        recognizer.setMode(config.getMode().toYjvoMode());
        recognizer.setDomain(config.getDomain().toYjvoDomain());
        recognizer.setSelectedIndex(config.getSelectedIndex());
        // Partial results are forced off on the DATA route, whatever the config says.
        recognizer.setPartialResults(route != VoiceRoute.DATA && config.isPartialResults());
        recognizer.setPunctuation(config.isPunctuation());
    }

    /**
     * Package-private factory that createRecognizer calls, so a subclass can supply a different
     * instance.
     */
    YJVORecognizer newRecognizer() {
        return new YJVORecognizer();
    }

    public boolean isRecognizing() {
        return recognizer != null && recognizer.isRecognizing();
    }
}
