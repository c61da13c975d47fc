/*
 * Chooses and schedules local notifications that advertise app features. Each feature shown is
 * recorded by key in a JSON list in preferences; pickRandomFunction reads that list and picks at
 * random among features not yet in it, and markShown adds to it. scheduleNotifications queues
 * one-off jobs through FirebaseJobDispatcher, once as guarded by a preference flag, and
 * fetchConfig downloads a toggle setting as JSON.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.ToggleBean;
import jp.co.weltalin.android.ychiebukuro.network.RxHttpClient;
import jp.co.weltalin.android.ychiebukuro.service.AppealFunctionLocalPushService;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;
import lombok.Getter;

public class AppealFunctionModel extends RxHttpClient {
    AppPreferences preferences;
    /**
     * Keys stored in the shown list; each Function constant takes its key from here.
     */
    public static final String[] functionKeys = {"list_category", "post_question"};
    public enum Function {
        LIST_CATEGORY(functionKeys[0], R.string.appeal_function_message_1, R.string.appeal_function_title_1),
        POST_QUESTION(functionKeys[1], R.string.appeal_function_message_2, R.string.appeal_function_title_2);

        @Getter
        private String key;
        @Getter
        private int titleRes;
        @Getter
        private int descriptionRes;
        /**
         * Description comes before title, so each constant passes its message resource first.
         */
        Function(String key, int descriptionRes, int titleRes) {
            this.key = key;
            this.descriptionRes = descriptionRes;
            this.titleRes = titleRes;
        }
    }

    public AppealFunctionModel(Context context) {
        this.preferences = new AppPreferences(context);
    }

    public static boolean isAppealPush(Intent intent) {
        // True only for a non-null intent whose appeal flag extra is set.
        return intent != null && intent.getBooleanExtra("appeal_function_push", false);
    }

    @Nullable
    public Function pickRandomFunction() {
        Function result;

        List<String> alreadyShowFunctions = loadShownFunctions();
        // Returns null when the stored list has as many entries as there are functions.
        if (alreadyShowFunctions.size() == Function.values().length) {
            return null;
        }

        List<String> shuffble = new ArrayList<>();
        for (Function function: Function.values()) {
            if (!alreadyShowFunctions.contains(function.getKey())) {
                // The enum name, not the key, is collected so that valueOf can turn the pick back
                // into a constant.
                shuffble.add(function.name());
            }
        }
        // Example: with list_category already shown, only POST_QUESTION remains and (int) (random
        // * 1) is always 0.
        int indexToPick = (int) (Math.random() * shuffble.size());

        result = Function.valueOf(String.valueOf(shuffble.get(indexToPick)));

        return result;
    }

    List<String> loadShownFunctions() {
        Gson gson = new Gson();
        List<String> shownFunctions = gson.fromJson(
                preferences.usedAppealFunction().get(),
                new TypeToken<List<String>>() {}.getType()
        );
        // When Gson yields null, a fresh mutable list is returned so markShown can add to it.
        return shownFunctions == null ? new ArrayList<>() : shownFunctions;
    }

    public Single<ToggleBean> fetchConfig() {
        // The URL can be overridden with the chiebukuro.appealfunction.url system property; the
        // response body is parsed as a ToggleBean.
        return get(System.getProperty("chiebukuro.appealfunction.url", "https://cdn.example/images/ks/apps/json/notification/appeal_function_v1.json"), null, null)
                .map(r -> new Gson().fromJson(r.getBody(), ToggleBean.class));
    }

    public Single<Boolean> scheduleNotifications(Context context) {
        // Jobs are queued at call time, not on subscription; the result is false when already
        // scheduled and true after queuing.
        if (this.preferences.isScheduledAppealFunctionJob().get()) {
            return Single.just(false);
        }

        // The first reminder comes after 1 day if the tutorial has not been shown yet, else after
        // 5 days; a 3-day reminder is always added.
        if (!preferences.isTutorialShown().get()) {
            scheduleJob(context, 1, "ychiebukuro_appeal_1_day_push");
        } else {
            scheduleJob(context, 5, "ychiebukuro_appeal_5_day_push");
        }

        scheduleJob(context, 3, "ychiebukuro_appeal_3_day_push");

        this.preferences.isScheduledAppealFunctionJob().set(true);

        return Single.just(true);
    }

    public void markShown(Function f) {
        List<String> shownFunctions = loadShownFunctions();
        // Keys already present are not added again, so this method never puts a duplicate in the
        // list.
        if (!shownFunctions.contains(f.getKey())) {
            shownFunctions.add(f.getKey());
            preferences.usedAppealFunction().set(new Gson().toJson(shownFunctions));
        }
    }

    private void scheduleJob(Context context, int dayAfterStart, String remindMessageTag) {
        // Example: 3 days gives 259,200,000 ms and 259,200 seconds, so the job runs between
        // 259,200 and 262,800 seconds from now.
        int periodSeconds = (int) (dayAfterStart * 86400000L) / 1000;
        Bundle bundle = new Bundle();
        // The day count reaches the push service through the job extras.
        bundle.putInt("appeal_function_push_day", dayAfterStart);
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        Job job = dispatcher.newJobBuilder()
                .setService(AppealFunctionLocalPushService.class)
                .setTrigger(Trigger.executionWindow(periodSeconds, periodSeconds + 3600))
                .setTag(remindMessageTag)
                .setRecurring(false)
                .setReplaceCurrent(false)
                .setLifetime(2)
                .setExtras(bundle)
                .build();

        // Any pending job with the same tag is cancelled first, because the job itself is built
        // not to replace a current one.
        dispatcher.cancel(remindMessageTag);
        dispatcher.schedule(job);
    }
}
