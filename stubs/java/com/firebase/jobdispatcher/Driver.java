/*
 * Stand-in for com.firebase.jobdispatcher (firebase-jobdispatcher), which no registry serves:
 * only the members the app calls, written from its callers. A Driver hands jobs to the platform
 * scheduler.
 */
package com.firebase.jobdispatcher;

public interface Driver {

    /** Schedules the job; returns FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS when it is queued. */
    int schedule(Job job);

    /** Cancels the pending job with this tag; returns FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS. */
    int cancel(String tag);
}
