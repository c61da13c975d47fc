/*
 * Stand-in for com.firebase.jobdispatcher (firebase-jobdispatcher), which no registry serves.
 * This platform JobService is what GooglePlayDriver schedules with Android's JobScheduler: when
 * the platform starts the job, it binds the app's JobService named in the job (action
 * ACTION_EXECUTE), runs it, and finishes the platform job when that one calls jobFinished. A
 * recurring job is scheduled again with the same window. The manifest must declare it:
 * <service android:name="com.firebase.jobdispatcher.JobDispatcherService"
 *          android:permission="android.permission.BIND_JOB_SERVICE" android:exported="false"/>
 */
package com.firebase.jobdispatcher;

import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class JobDispatcherService extends android.app.job.JobService {

    private static final String TAG = "JobDispatcherService";

    private final Map<Integer, Connection> running = new HashMap<>();

    private final class Connection implements ServiceConnection, JobService.JobCallback {
        final android.app.job.JobParameters platformParams;
        final JobParameters jobParams;
        JobService service;
        boolean finished = false;

        Connection(android.app.job.JobParameters platformParams, JobParameters jobParams) {
            this.platformParams = platformParams;
            this.jobParams = jobParams;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (!(binder instanceof JobService.LocalBinder)) {
                Log.w(TAG, "not a job service: " + name);
                jobFinished(jobParams, false);
                return;
            }
            service = ((JobService.LocalBinder) binder).getService();
            service.start(jobParams, this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }

        @Override
        public void jobFinished(JobParameters job, boolean needsReschedule) {
            synchronized (running) {
                if (finished) {
                    return;
                }
                finished = true;
                running.remove(platformParams.getJobId());
            }
            try {
                unbindService(this);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, e);
            }
            JobDispatcherService.this.jobFinished(platformParams, needsReschedule);
            // Scheduled again only after the platform job has ended, since it keeps the same id.
            PersistableBundle extras = platformParams.getExtras();
            if (!needsReschedule && extras.getInt(GooglePlayDriver.KEY_RECURRING) == 1) {
                reschedule(extras);
            }
        }
    }

    @Override
    public boolean onStartJob(android.app.job.JobParameters params) {
        PersistableBundle extras = params.getExtras();
        String serviceName = extras.getString(GooglePlayDriver.KEY_SERVICE);
        if (serviceName == null) {
            return false;
        }
        JobParameters jobParams = new JobParameters(extras.getString(GooglePlayDriver.KEY_TAG),
                GooglePlayDriver.toBundle(extras.getPersistableBundle(GooglePlayDriver.KEY_EXTRAS)));
        Connection connection = new Connection(params, jobParams);
        Intent intent = new Intent(JobService.ACTION_EXECUTE);
        intent.setClassName(this, serviceName);
        synchronized (running) {
            running.put(params.getJobId(), connection);
        }
        if (!bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            Log.w(TAG, "could not bind " + serviceName);
            synchronized (running) {
                running.remove(params.getJobId());
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean onStopJob(android.app.job.JobParameters params) {
        Connection connection;
        synchronized (running) {
            connection = running.get(params.getJobId());
        }
        if (connection != null && connection.service != null) {
            connection.service.stop(connection.jobParams);
        }
        return false;
    }

    private void reschedule(PersistableBundle extras) {
        Class<? extends JobService> serviceClass;
        try {
            serviceClass = Class.forName(extras.getString(GooglePlayDriver.KEY_SERVICE))
                    .asSubclass(JobService.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            Log.w(TAG, e);
            return;
        }
        Job job = new Job.Builder()
                .setService(serviceClass)
                .setTag(extras.getString(GooglePlayDriver.KEY_TAG))
                .setTrigger(Trigger.executionWindow(extras.getInt(GooglePlayDriver.KEY_WINDOW_START),
                        extras.getInt(GooglePlayDriver.KEY_WINDOW_END)))
                .setRecurring(true)
                .setReplaceCurrent(true)
                .setLifetime(extras.getInt(GooglePlayDriver.KEY_LIFETIME))
                .setExtras(GooglePlayDriver.toBundle(extras.getPersistableBundle(GooglePlayDriver.KEY_EXTRAS)))
                .build();
        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.schedule(GooglePlayDriver.buildJobInfo(this, job));
        }
    }
}
