/*
 * Job that shows a local notification promoting one randomly picked app function. It picks the
 * function first, then fetches the remote config. Only when the config is non-null and enabled
 * does it post a notification that opens YMainActivity with the function key and the job's extras,
 * and log two analytics events. The fetch is asynchronous, so onRunJob returns success before the
 * notification appears, and also when the fetch fails; errors go only to DebugLog.
 */
package jp.co.weltalin.android.ychiebukuro.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.SimpleJobService;

import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.YMainActivity;
import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.common.constants.ChiebukuroNotificationChannel;
import jp.co.weltalin.android.ychiebukuro.common.util.AnalyticsTracker;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.NotificationBuilderFactory;
import jp.co.weltalin.android.ychiebukuro.model.AppealFunctionModel;
import jp.co.weltalin.android.ychiebukuro.model.ModelProvider;

public class AppealFunctionLocalPushService extends SimpleJobService {
    /**
     * Taken from the application singleton when the service is constructed, so the application
     * must already be initialised.
     */
    private ModelProvider appealModel = ChiebukuroApplication.getInstance().getModel();

    @SuppressLint("CheckResult")
    @Override
    public int onRunJob(final JobParameters jobParameters) {
        final AppealFunctionModel.Function function =
                appealModel.getAppealFunctionModel().pickRandomFunction();

        // With nothing to promote the job ends without fetching the config.
        if (function == null) {
            return RESULT_SUCCESS;
        }

        appealModel.getAppealFunctionModel().fetchConfig()
                .subscribe(result -> {
                    if (result != null && result.isEnabled()) {
                        Intent intent = new Intent(this, YMainActivity.class);
                        intent.putExtra("appeal_function_push", true);
                        intent.putExtra("appeal_function_push_function", function.getKey());
                        // The job's extras, such as "appeal_function_push_day", are copied onto
                        // the intent, so the activity sees them alongside the function key.
                        if (jobParameters.getExtras() != null) {
                            intent.putExtras(jobParameters.getExtras());
                        }
                        // With the fixed request code 1003, CANCEL_CURRENT drops any earlier
                        // pending intent. A tap therefore carries this push's function key, and
                        // ONE_SHOT lets it fire only once.
                        int flag = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PendingIntent pendingIntent = PendingIntent
                                .getActivity(this, 1003, intent, flag);
                        NotificationCompat.Builder builder = new NotificationBuilderFactory(this)
                                .createBuilder(ChiebukuroNotificationChannel.GENERAL);
                        builder.setSmallIcon(R.drawable.ic_notification_small);
                        builder.setColor(ContextCompat
                                .getColor(this, R.color.notification_accent));
                        // The description resource becomes the title. The title resource is used
                        // both as the collapsed text and as the expanded big text.
                        builder.setContentTitle(getString(function.getDescriptionRes()));
                        builder.setContentText((CharSequence) getString(function.getTitleRes()));
                        builder.setAutoCancel(true);

                        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                        style.bigText(getString(function.getTitleRes()));
                        builder.setStyle(style);
                        builder.setContentIntent(pendingIntent);

                        NotificationManager manager = ((NotificationManager) getSystemService(
                                Context.NOTIFICATION_SERVICE));
                        if (manager != null) {
                            // A fixed id means each appeal push replaces the previous one rather
                            // than stacking.
                            int notifyId = 1003;
                            manager.notify(notifyId, builder.build());
                            AnalyticsTracker tracker = new AnalyticsTracker(
                                    ChiebukuroApplication.getInstance(),
                                    "YOUR_SPACE_ID");
                            tracker.trackEvent("localpsh",
                                    new HashMap<String, String>() {{
                                        put("send",
                                                "appeal");
                                    }});
                            // "sdday" is added only when the job has extras. Bundle.getInt gives 0
                            // when the day key itself is missing, so "0" is reported in that case.
                            tracker.trackEvent("apealpsh",
                                    new HashMap<String, String>() {{
                                        put("sdfunc", function.getKey());
                                        if (jobParameters.getExtras() != null) {
                                            put("sdday",
                                                    String.valueOf(jobParameters.getExtras()
                                                            .getInt("appeal_function_push_day")));
                                        }
                                    }});
                        }
                    }
                }, DebugLog::logThrowable);


        return RESULT_SUCCESS;
    }
}
