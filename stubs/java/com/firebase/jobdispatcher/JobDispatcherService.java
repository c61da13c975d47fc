/*
 * Stand-in for com.firebase.jobdispatcher (firebase-jobdispatcher), which no registry serves.
 * This platform JobService is what GooglePlayDriver schedules with Android's JobScheduler: when
 * the platform starts the job, it binds the app's JobService named in the job (action
 * ACTION_EXECUTE), runs it, and finishes the platform job when that one calls jobFinished. The
 * manifest must declare it:
 * <service android:name="com.firebase.jobdispatcher.JobDispatcherService"
 *          android:permission="android.permission.BIND_JOB_SERVICE" android:exported="false"/>
 */
package com.firebase.jobdispatcher;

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
}
