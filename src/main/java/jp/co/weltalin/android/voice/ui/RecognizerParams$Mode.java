/*
 * Lists the recognition modes, phrase or continuous, and maps each to the matching YJVO_MODE
 * constant, falling back to PHRASE.
 */
package jp.co.weltalin.android.voice.ui;

import jp.co.weltalin.android.yjvoice.YJVO_MODE;

public enum RecognizerParams$Mode {
        PHRASE, CONTINUOUS;

        YJVO_MODE toYjvoMode() {
            switch (this) {
                case PHRASE:
                    return YJVO_MODE.PHRASE;
                case CONTINUOUS:
                    return YJVO_MODE.CONTINUOUS;
                default:
                    return YJVO_MODE.PHRASE;
            }
        }
    }
