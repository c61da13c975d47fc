/*
 * Stand-in for com.firebase.jobdispatcher (firebase-jobdispatcher), which no registry serves:
 * only the members the app calls, written from its callers. A bound service that runs jobs:
 * JobDispatcherService binds it (action ACTION_EXECUTE), starts the job and is told through
 * jobFinished when it is done.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public abstract class JobService extends Service {

    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL_RETRY = 1;

    interface JobCallback {
        void jobFinished(JobParameters job, boolean needsReschedule);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Binder binder = new LocalBinder();
    private JobCallback callback;

    final class LocalBinder extends Binder {
        JobService getService() {
            return JobService.this;
        }
    }

    /**
     * Called on the main thread. Return true when work goes on in the background (then call
     * jobFinished), false when the job is already done.
     */
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /** Tells the scheduler that the job is done, and whether it should run again later. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        JobCallback current = callback;
        if (current != null) {
            current.jobFinished(job, needsReschedule);
        }
    }

    /** Starts the job on the main thread and reports its end to the callback. */
    final void start(final JobParameters job, final JobCallback jobCallback) {
        mainHandler.post(() -> {
            callback = jobCallback;
            if (!onStartJob(job)) {
                jobFinished(job, false);
            }
        });
    }

    final void stop(final JobParameters job) {
        mainHandler.post(() -> {
            boolean reschedule = onStopJob(job);
            JobCallback current = callback;
            callback = null;
            if (current != null) {
                current.jobFinished(job, reschedule);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
