/*
 * Stand-in for com.firebase.jobdispatcher (firebase-jobdispatcher), which no registry serves:
 * only the members the app calls, written from its callers. Builds jobs and passes them to its
 * Driver (GooglePlayDriver here, which uses Android's JobScheduler).
 */
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {

    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int SCHEDULE_RESULT_UNKNOWN_ERROR = 1;

    public static final int CANCEL_RESULT_SUCCESS = 0;

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Schedules the job; returns SCHEDULE_RESULT_SUCCESS when it is queued. */
    public int schedule(Job job) {
        // Goes straight to the driver; the library first returns
        // SCHEDULE_RESULT_NO_DRIVER_AVAILABLE when the driver is unavailable.
        return driver.schedule(job);
    }

    /** Cancels the pending job with this tag. */
    public int cancel(String tag) {
        return driver.cancel(tag);
    }
}
