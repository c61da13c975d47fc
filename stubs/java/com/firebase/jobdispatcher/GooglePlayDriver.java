/*
 * Stand-in for com.firebase.jobdispatcher (firebase-jobdispatcher), which no registry serves:
 * only the members the app calls, written from its callers. Instead of Google Play services this
 * driver hands each job on to Android's own JobScheduler: the platform job runs
 * JobDispatcherService, which binds the job's JobService and runs it (see JobDispatcherService).
 */
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;

public final class GooglePlayDriver implements Driver {

    static final String KEY_SERVICE = "com.firebase.jobdispatcher.service";
    static final String KEY_TAG = "com.firebase.jobdispatcher.tag";
    static final String KEY_EXTRAS = "com.firebase.jobdispatcher.extras";

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** One platform job id per tag, so the same tag replaces or cancels the same job. */
    static int jobIdFor(String tag) {
        return 0x4a440000 ^ tag.hashCode();
    }

    private JobScheduler scheduler() {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Override
    public int schedule(Job job) {
        JobScheduler scheduler = scheduler();
        int jobId = jobIdFor(job.getTag());
        if (!job.shouldReplaceCurrent() && scheduler.getPendingJob(jobId) != null) {
            // The pending job with this tag stays as it is.
            return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
        }
        // A refusal by JobScheduler gives UNKNOWN_ERROR here; the library's GooglePlayDriver hands
        // the job to Google Play services and returns success.
        return scheduler.schedule(buildJobInfo(context, job)) == JobScheduler.RESULT_SUCCESS
                ? FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS
                : FirebaseJobDispatcher.SCHEDULE_RESULT_UNKNOWN_ERROR;
    }

    @Override
    public int cancel(String tag) {
        scheduler().cancel(jobIdFor(tag));
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }

    static JobInfo buildJobInfo(Context context, Job job) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString(KEY_SERVICE, job.getService());
        extras.putString(KEY_TAG, job.getTag());
        extras.putPersistableBundle(KEY_EXTRAS, toPersistable(job.getExtras()));

        JobInfo.Builder builder = new JobInfo.Builder(jobIdFor(job.getTag()),
                new ComponentName(context, JobDispatcherService.class));
        // isRecurring is never read, so a recurring job becomes a single platform job here, while
        // the library runs it again and again.
        builder.setMinimumLatency(job.getTrigger().getWindowStart() * 1000L);
        builder.setOverrideDeadline(job.getTrigger().getWindowEnd() * 1000L);
        builder.setExtras(extras);
        // A job that lives "forever" survives a reboot (the manifest holds RECEIVE_BOOT_COMPLETED).
        if (job.getLifetime() == Job.LIFETIME_FOREVER) {
            builder.setPersisted(true);
        }
        return builder.build();
    }

    /** Keeps the values a PersistableBundle can hold (the app passes strings, ints and longs). */
    static PersistableBundle toPersistable(Bundle bundle) {
        PersistableBundle out = new PersistableBundle();
        if (bundle == null) {
            return out;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                out.putString(key, (String) value);
            } else if (value instanceof Integer) {
                out.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                out.putLong(key, (Long) value);
            }
        }
        return out;
    }

    static Bundle toBundle(PersistableBundle bundle) {
        Bundle out = new Bundle();
        if (bundle != null) {
            out.putAll(bundle);
        }
        return out;
    }
}
