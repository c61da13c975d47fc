/*
 * Lists the result filters the UI can select and maps each to the YJVO_FILTER constant of the same
 * name, with NORMAL as the fallback for an unmatched constant.
 */
package jp.co.weltalin.android.voice.ui;

import jp.co.weltalin.android.yjvoice.YJVO_FILTER;

public enum RecognizerParams$Filter {
        NORMAL, NUMBER, SENTENCE;

        YJVO_FILTER toYjvoFilter() {
            switch (this) {
                case NORMAL:
                    return YJVO_FILTER.NORMAL;
                case NUMBER:
                    return YJVO_FILTER.NUMBER;
                case SENTENCE:
                    return YJVO_FILTER.SENTENCE;
                default:
                    return YJVO_FILTER.NORMAL;
            }
        }
    }
