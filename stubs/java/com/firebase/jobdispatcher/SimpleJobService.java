/*
 * Stand-in for com.firebase.jobdispatcher (firebase-jobdispatcher), which no registry serves:
 * only the members the app calls, written from its callers. Runs onRunJob on a background thread
 * and finishes the job with its result (RESULT_FAIL_RETRY asks for a retry).
 */
package com.firebase.jobdispatcher;

public abstract class SimpleJobService extends JobService {

    public abstract int onRunJob(JobParameters job);

    @Override
    public boolean onStartJob(final JobParameters job) {
        Thread worker = new Thread(() -> {
            int result = onRunJob(job);
            jobFinished(job, result == RESULT_FAIL_RETRY);
        }, "SimpleJobService-" + job.getTag());
        worker.start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // The worker thread keeps running; the library cancels the job's task here.
        return false;
    }
}
