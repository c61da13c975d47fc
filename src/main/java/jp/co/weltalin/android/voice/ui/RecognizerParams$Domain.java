/*
 * Lists the recognition domains the UI can select and maps each one, one-to-one, onto the
 * YJVO_DOMAIN constant of the same name through toYjvoDomain.
 */
package jp.co.weltalin.android.voice.ui;

import jp.co.weltalin.android.yjvoice.YJVO_DOMAIN;

public enum RecognizerParams$Domain {
        SEARCH, SEARCH_8K, TALK, TALK_8K, CARNAVI, CARNAVI_8K;

        YJVO_DOMAIN toYjvoDomain() {
            switch (this) {
                case SEARCH:
                    return YJVO_DOMAIN.SEARCH;
                case SEARCH_8K:
                    return YJVO_DOMAIN.SEARCH_8K;
                case TALK:
                    return YJVO_DOMAIN.TALK;
                case TALK_8K:
                    return YJVO_DOMAIN.TALK_8K;
                case CARNAVI:
                    return YJVO_DOMAIN.CARNAVI;
                case CARNAVI_8K:
                    return YJVO_DOMAIN.CARNAVI_8K;
                // Not reached by the current constants; a constant added without its own case
                // falls back to SEARCH.
                default:
                    return YJVO_DOMAIN.SEARCH;
            }
        }
    }
