/*
 * Stand-in for com.firebase.jobdispatcher (firebase-jobdispatcher), which no registry serves:
 * only the members the app calls, written from its callers.
 */
package com.firebase.jobdispatcher;

public final class Trigger {

    /**
     * A 0 to 30 second window here; the library's NOW is an immediate trigger.
     */
    static final JobTrigger NOW = new JobTrigger(0, 30);

    private Trigger() {
    }

    /** Runs the job between windowStart and windowEnd seconds after it is scheduled. */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0) {
            throw new IllegalArgumentException("Window start can't be less than 0");
        } else if (windowEnd < windowStart) {
            throw new IllegalArgumentException("Window end can't be less than window start");
        }
        return new JobTrigger(windowStart, windowEnd);
    }
}
