/*
 * Job that schedules two one-shot AlarmService runs, one for 12:00 and one for 21:00. Each uses
 * its own tag, so the two do not replace each other.
 */
package jp.co.weltalin.android.ychiebukuro.service;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.SimpleJobService;
import com.firebase.jobdispatcher.Trigger;

import jp.co.weltalin.android.ychiebukuro.common.util.DateUtils;

public class CheckTopUpdatedAlarmService extends SimpleJobService {

    private void scheduleTopUpdate(Context context, int startHour) {
        // The offset comes from DateUtils.secondsUntilHour, and the window opens at that many
        // seconds from now.
        int start = DateUtils.secondsUntilHour(startHour);

        FirebaseJobDispatcher dispatcher =
                new FirebaseJobDispatcher(new GooglePlayDriver(context));

        Job.Builder builder = dispatcher.newJobBuilder();
        builder.setService(AlarmService.class);

        // The window lasts one hour. For example, if start is 7200 seconds, the job may run
        // anywhere from 7200 to 10799 seconds from now.
        builder.setTrigger(Trigger.executionWindow(start, start + 60 * 60 - 1));
        builder.setTag("ychiebukuro_top_update_" + startHour);
        builder.setReplaceCurrent(true);
        builder.setRecurring(false);
        builder.setLifetime(1);

        Job job = builder.build();
        // Any pending job with the same tag is cancelled before scheduling, so rerunning this
        // service moves each window rather than adding a second one.
        dispatcher.cancel("ychiebukuro_top_update_" + startHour);
        dispatcher.schedule(job);
    }

    @Override
    public int onRunJob(final JobParameters jobParameters) {
        scheduleTopUpdate(this, 12);
        scheduleTopUpdate(this, 21);
        return RESULT_SUCCESS;
    }
}
