/*
 * Keeps a daily chain of jobs going. A job at midnight schedules AlarmService jobs for 12:00 and
 * 21:00 and then schedules itself again for the next midnight. schedule must be called once to
 * start the chain.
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

public class UpdateTopAlarmByDateChangedService extends SimpleJobService {

    /**
     * The window opens after the seconds DateUtils.secondsUntilHour(0) returns and closes 59
     * seconds later. Cancelling before scheduling replaces any pending midnight job, and lifetime
     * 2 keeps the job across reboots.
     */
    public static void schedule(Context context) {
        int diffSecond = DateUtils.secondsUntilHour(0);
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        Job.Builder builder = dispatcher.newJobBuilder();
        builder.setService(UpdateTopAlarmByDateChangedService.class);
        builder.setRecurring(false);
        builder.setTag("ychiebukuro_date_changed");
        builder.setTrigger(Trigger.executionWindow(diffSecond, diffSecond + 59));
        builder.setReplaceCurrent(false);
        builder.setLifetime(2);
        Job job = builder.build();
        dispatcher.cancel("ychiebukuro_date_changed");
        dispatcher.schedule(job);
    }

    @Override
    public int onRunJob(JobParameters params) {
        scheduleTopAlarm(this, 12);
        scheduleTopAlarm(this, 21);
        // 12,21のジョブを登録済み&日付変更直後の現在スケジュールを再登録のため
        schedule(this);
        return 0;
    }

    /**
     * Each hour gets its own tag, so the 12 and 21 jobs never replace each other. The window stays
     * open for one hour minus one second (3599 seconds). Lifetime 1 means these jobs are lost on
     * reboot; the next midnight run schedules them again.
     */
    public void scheduleTopAlarm(Context context, int hour) {
        int diffSecond = DateUtils.secondsUntilHour(hour);
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        Job.Builder builder = dispatcher.newJobBuilder();
        builder.setService(AlarmService.class);
        builder.setTrigger(Trigger.executionWindow(diffSecond, diffSecond + 3600 - 1));
        builder.setTag("ychiebukuro_top_update_" + hour);
        builder.setReplaceCurrent(true);
        builder.setRecurring(false);
        builder.setLifetime(1);
        Job job = builder.build();
        dispatcher.cancel("ychiebukuro_top_update_" + hour);
        dispatcher.schedule(job);
    }

}
