/*
 * Names the two audio input routes, microphone and data, and converts each to its YJVO_VOICE_ROUTE
 * counterpart. An unmatched constant falls back to the microphone route.
 */
package jp.co.weltalin.android.voice.ui;

import jp.co.weltalin.android.yjvoice.YJVO_VOICE_ROUTE;

/**
 * 音声認識のルート
 */
public enum VoiceRoute {
    /**
     * microphone route
     */
    MICROPHONE, /**
    * data route
    */
    DATA;

    /**
     * 音声認識のルート
     *
     * @return 音声認識のルート
     */
    YJVO_VOICE_ROUTE toYjvoVoiceRoute() {
        switch (this) {
            case MICROPHONE:
                return YJVO_VOICE_ROUTE.ROUTE_MICROPHONE;
            case DATA:
                return YJVO_VOICE_ROUTE.ROUTE_DATA;
            default:
                return YJVO_VOICE_ROUTE.ROUTE_MICROPHONE;
        }
    }
}
