/*
 * Job run in the windows that CheckTopUpdatedAlarmService schedules. Each run only enqueues
 * NotificationTopUpdatedService work and reports success at once.
 */
package jp.co.weltalin.android.ychiebukuro.service;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.SimpleJobService;

public class AlarmService extends SimpleJobService {
    @Override
    public int onRunJob(JobParameters jobParameters) {
        NotificationTopUpdatedService.enqueue(getApplicationContext());
        return RESULT_SUCCESS;
    }

}
