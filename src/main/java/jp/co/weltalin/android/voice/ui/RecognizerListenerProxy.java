/*
 * Sits between a recognizer and a real RecognitionListener: each of the four callbacks is passed
 * straight on to the current delegate, which can be swapped or cleared at any time. The delegate
 * is never null, because clearing falls back to a shared listener that ignores every callback.
 */
package jp.co.weltalin.android.voice.ui;

import jp.co.weltalin.android.yjvoice.RecognitionListener;
import jp.co.weltalin.android.yjvoice.RecognitionResult;
import jp.co.weltalin.android.yjvoice.YJVO_STATE;

/**
 * Forwards {@link RecognitionListener} callbacks to a replaceable delegate.
 */
class RecognizerListenerProxy implements RecognitionListener {
    private static final RecognitionListener NO_OP_LISTENER = new RecognitionListener() {
        @Override
        public void onState(final YJVO_STATE yjvo_state) {}

        @Override
        public void onResult(final int i, final RecognitionResult recognitionResult) {}

        @Override
        public void onVolume(final short i) {}

        @Override
        public void onEnd() {}
    };

    private RecognitionListener delegate = NO_OP_LISTENER;

    void setDelegate(final RecognitionListener listener) {
        // Passing null detaches the real listener, and later callbacks land in NO_OP_LISTENER
        // instead, so the forwarding methods need no null check.
        delegate = listener != null ? listener : NO_OP_LISTENER;
    }

    @Override
    public void onState(final YJVO_STATE state) {
        delegate.onState(state);
    }

    @Override
    public void onResult(final int id, final RecognitionResult result) {
        delegate.onResult(id, result);
    }

    @Override
    public void onVolume(final short volume) {
        delegate.onVolume(volume);
    }

    @Override
    public void onEnd() {
        delegate.onEnd();
    }
}
