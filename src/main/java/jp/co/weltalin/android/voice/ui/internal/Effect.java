/*
 * Plays short sounds and vibrations for four effect kinds. Raw resource ids are registered per
 * kind first. The first play creates a one-stream SoundPool and starts loading every registered
 * sound, and each load is tracked by a LoadWaiter that the pool's load listener completes. A play
 * whose sound has loaded runs on the calling thread; otherwise a single background thread waits up
 * to a second for the load. release shuts down that thread and the pool under a lock shared with
 * the background play, and a later play rebuilds both.
 */
package jp.co.weltalin.android.voice.ui.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Manages sound effects and vibrations.
 */
class Effect {

    /**
     * sound pool ids by type ordinal
     */
    final SparseIntArray soundIds;
    /**
     * Keyed by SoundPool sample id, not by kind; filled in getSoundPool and cleared on release.
     */
    private final SparseArray<LoadWaiter> loadResults;
    /**
     * Raw resource id per kind ordinal; 0 means no sound for that kind.
     */
    private final SparseIntArray resourceIds;
    private final Context context;
    @Nullable
    private ExecutorService executor;
    @Nullable
    private Vibrator vibrator;
    @Nullable
    private SoundPool soundPool;
    @Nullable
    private Future<?> pendingPlay;
    /**
     * Guards soundPool between release and the background play, so a queued play cannot use a
     * released pool.
     */
    private final Object lock;

    /**
     * @param context any context
     */
    Effect(Context context) {
        // Stores the application context, so sound loading and service lookups do not keep the
        // caller's context.
        this(context.getApplicationContext(), new SparseArray<>());
    }

    /**
     * Vibrates once for the given duration. Does nothing for 0.
     */
    @SuppressLint("MissingPermission")
    private void vibrateOnce(long milliseconds) {
        if (milliseconds == 0) return;
        Vibrator vibrator = getVibrator();
        // Any running vibration is cancelled first so the new one replaces it; API 26 and later
        // use VibrationEffect, older versions the plain duration call.
        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            vibrator.cancel();
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.cancel();
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Vibrates with the pattern of the given type. Does nothing for an empty pattern.
     */
    @SuppressLint("MissingPermission")
    private void vibratePattern(Type type) {
        // Patterns are a start delay followed by alternating on and off times in milliseconds, and
        // repeat index -1 plays them once; a single value goes to vibrateOnce. Example: FAILURE
        // {0, 30, 60, 30} buzzes 30 ms at once, pauses 60 ms, then buzzes 30 ms.
        long[] pattern = type.getPattern();
        if (pattern.length == 0) {
            return;
        } else if (pattern.length == 1) {
            vibrateOnce(pattern[0]);
            return;
        }
        Vibrator vibrator = getVibrator();
        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            vibrator.cancel();
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
        } else {
            vibrator.cancel();
            vibrator.vibrate(pattern, -1);
        }
    }

    private ExecutorService getExecutor() {
        if (executor != null) return executor;
        // Created on first need and again after release; its single thread runs scheduled plays
        // one at a time, in order.
        return executor = Executors.newSingleThreadExecutor();
    }

    private Vibrator getVibrator() {
        if (vibrator != null) return vibrator;
        //noinspection ResourceType
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            // Cached after the first successful lookup; a missing service throws.
            throw new IllegalStateException("can't get VIBRATOR_SERVICE");
        }
        return this.vibrator = vibrator;
    }

    void setStartSound(@RawRes int id) {
        // Registering after the pool exists has no effect until release, because sounds are loaded
        // only when the pool is created.
        resourceIds.put(Type.START.ordinal(), id);
    }

    void playCancel() {
        playType(Type.CANCEL);
    }

    void playFailure() {
        playType(Type.FAILURE);
    }

    void playStart() {
        playType(Type.START);
    }

    void playSuccess() {
        playType(Type.SUCCESS);
    }

    void vibrateCancel() {
        vibratePattern(Type.CANCEL);
    }

    void vibrateFailure() {
        vibratePattern(Type.FAILURE);
    }

    void vibrateStart() {
        vibratePattern(Type.START);
    }

    void vibrateSuccess() {
        vibratePattern(Type.SUCCESS);
    }

    Effect(Context context, SparseArray<LoadWaiter> loadResults) {
        // The executor is created lazily by getExecutor.
        this.soundIds = new SparseIntArray(Type.values().length);
        this.resourceIds = new SparseIntArray(Type.values().length);
        this.executor = null;
        this.lock = new Object();
        this.context = context;
        this.loadResults = loadResults;
    }

    private void playSound(int soundId) {
        getSoundPool().play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
    }

    void release() {
        if (executor != null) {
            // shutdownNow interrupts a play still waiting for its load; the task swallows the
            // interrupt and ends.
            executor.shutdownNow();
            executor = null;
        }
        synchronized (lock) {
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
                // Waiters and sample ids belong to the released pool, so they are dropped with it.
                loadResults.clear();
                soundIds.clear();
            }
        }
    }

    void setSuccessSound(@RawRes int id) {
        resourceIds.put(Type.SUCCESS.ordinal(), id);
    }

    void playType(Type type) {
        // Creates the pool and starts loading on first use, so the first play may find its sound
        // still loading.
        getSoundPool();

        // Only the latest scheduled play survives; an earlier one still waiting is cancelled and
        // interrupted.
        if (pendingPlay != null && !pendingPlay.isDone()) {
            pendingPlay.cancel(true);
        }
        int soundId = soundIds.get(type.ordinal());
        LoadWaiter loadResult = loadResults.get(soundId);
        // A kind with no registered resource reads as sample id 0; with no waiter under that id,
        // nothing plays.
        if (loadResult == null) return;
        if (loadResult.isDone()) {
            playWhenLoaded(loadResult, soundId);
        } else {
            // Example: a load that finishes 300 ms later plays then; one still loading after 1000
            // ms leaves the waiter at false, and the play is skipped.
            pendingPlay = schedulePlay(soundId, loadResult, 1000);
        }
    }

    void setFailureSound(@RawRes int id) {
        resourceIds.put(Type.FAILURE.ordinal(), id);
    }

    SoundPool getSoundPool() {
        if (soundPool != null) return soundPool;
        soundPool = createSoundPool();
        // Completes the waiter registered for each sample; status 0 marks a successful load.
        soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
            LoadWaiter loadResult = loadResults.get(sampleId);
            if (loadResult != null) {
                loadResult.complete(status == 0);
            }
        });
        for (Type type : Type.values()) {
            // Only kinds with a non-zero resource id are loaded.
            if (resourceIds.get(type.ordinal()) != 0) {
                int soundId = soundPool.load(context, resourceIds.get(type.ordinal()), 1);
                soundIds.put(type.ordinal(), soundId);
                loadResults.put(soundId, new LoadWaiter());
            }
        }
        return soundPool;
    }

    private void playWhenLoaded(LoadWaiter loadResult, int soundId) {
        try {
            // Reached only for a finished load, so get returns without blocking.
            boolean success = loadResult.get();
            if (success) {
                playSound(soundId);
            }
        } catch (InterruptedException e) {
            // do nothing
        }
    }

    Future<?> schedulePlay(int soundId, LoadWaiter loadResult, long deadline) {
        return getExecutor().submit(() -> {
            try {
                // A timeout returns the current success flag, which stays false until the load
                // completes.
                boolean success = loadResult.get(deadline, TimeUnit.MILLISECONDS);
                if (success) {
                    synchronized (lock) {
                        if (soundPool != null) {
                            soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
                        }
                    }
                }
            } catch (InterruptedException e) {
                // do nothing
            }
        });
    }

    void setCancelSound(@RawRes int id) {
        resourceIds.put(Type.CANCEL.ordinal(), id);
    }

    SoundPool createSoundPool() {
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .build();
            // With a single stream, starting a sound can stop one that is still playing.
            return new SoundPool.Builder().setAudioAttributes(attrs).setMaxStreams(1).build();
        } else {
            return new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        }
    }

    /**
     * Future that completes when a sound has finished loading.
     */
    static class LoadWaiter implements Future<Boolean> {
        private boolean done;
        private boolean success;

        public synchronized void complete(boolean success) {
            this.success = success;
            done = true;
            notifyAll();
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // A waiter cannot be cancelled; waiting ends only through complete, a timeout or an
            // interrupt.
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public synchronized boolean isDone() {
            return done;
        }

        @Override
        public synchronized Boolean get() throws InterruptedException {
            // Loops so that spurious wakeups do not end the wait; notifyAll in complete releases
            // every waiter.
            while (!done) {
                wait();
            }
            return success;
        }

        @Override
        public synchronized Boolean get(long timeout, TimeUnit unit) throws InterruptedException {
            if (!done) {
                // Waits at most once; a timeout of 0 ms waits until completion, as Object.wait(0)
                // does.
                wait(unit.toMillis(timeout));
            }
            return success;
        }
    }

    enum Type {
        START(new long[]{30}),
        CANCEL(new long[]{30}),
        FAILURE(new long[]{0L, 30L, 60L, 30L}),
        SUCCESS(new long[]{30}),
        ;

        private final long[] patterns;

        Type(long[] patterns) {
            this.patterns = patterns;
        }

        long[] getPattern() {
            return patterns;
        }
    }
}
