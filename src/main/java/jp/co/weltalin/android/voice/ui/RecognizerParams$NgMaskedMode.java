/*
 * Three-level setting for where masking applies, ordered from none to the widest scope.
 */
package jp.co.weltalin.android.voice.ui;

/**
 * Which texts have NG words masked: none, the text on the screen, or the screen and the result.
 * RecognizerConfig parcels this enum by ordinal, so new constants belong at the end.
 */
public enum RecognizerParams$NgMaskedMode {
        NONE, SCREEN, SCREEN_AND_RESULT
    }
