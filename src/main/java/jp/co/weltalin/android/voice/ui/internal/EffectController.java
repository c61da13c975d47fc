/*
 * Gates each sound and vibration of an Effect on the config's sound and vibrate flags, and copies
 * the config's jingle resource ids into it. applyConfig must run before the first play, since
 * Effect loads sounds only when its pool is created.
 */
package jp.co.weltalin.android.voice.ui.internal;

import android.content.Context;

import jp.co.weltalin.android.voice.ui.VoiceConfig;

/**
 * Plays sound and vibration effects as the config allows.
 */
public class EffectController {

    private final VoiceConfig config;

    private final Effect effect;

    /**
     * @param context any context
     * @param config  use this config
     */
    public EffectController(Context context, VoiceConfig config) {
        this(config, new Effect(context));
    }

    public void applyConfig() {
        // Each call stores an id for one kind; an id of 0 leaves that kind silent.
        effect.setStartSound(config.getJingleStartId());
        effect.setSuccessSound(config.getJingleSuccessId());
        effect.setCancelSound(config.getJingleCancelId());
        effect.setFailureSound(config.getJingleErrorId());
    }

    public void playCancel() {
        if (config.isSoundEnabled()) {
            effect.playCancel();
        }
    }

    public void playFailure() {
        if (config.isSoundEnabled()) {
            effect.playFailure();
        }
    }

    public void playStart() {
        if (config.isSoundEnabled()) {
            effect.playStart();
        }
    }

    public void playSuccess() {
        if (config.isSoundEnabled()) {
            effect.playSuccess();
        }
    }

    /**
     * Release this instance.
     */
    public void stop() {
        // Releases the sound pool and playback thread; a later play rebuilds them and reloads the
        // registered sounds.
        effect.release();
    }

    public void vibrateCancel() {
        if (config.isVibrateEnabled()) {
            effect.vibrateCancel();
        }
    }

    public void vibrateFailure() {
        if (config.isVibrateEnabled()) {
            effect.vibrateFailure();
        }
    }

    public void vibrateStart() {
        if (config.isVibrateEnabled()) {
            effect.vibrateStart();
        }
    }

    public void vibrateSuccess() {
        if (config.isVibrateEnabled()) {
            effect.vibrateSuccess();
        }
    }

    /**
     * Takes a ready Effect, so the public constructor's own Effect can be swapped.
     */
    EffectController(VoiceConfig config, Effect effect) {
        this.config = config;
        this.effect = effect;
    }
}
