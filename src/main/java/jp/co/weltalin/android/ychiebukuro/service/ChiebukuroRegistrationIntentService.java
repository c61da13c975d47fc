/*
 * startRegistration enqueues the work. onHandleWork chains access token, profile and FCM instance
 * id. It stops when both the stored token and the stored nickname already match. Otherwise it
 * saves the nickname, broadcasts completion, and on an IO thread runs registerIfChanged before
 * saving the new token.
 */
package jp.co.weltalin.android.ychiebukuro.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;

import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.bean.ProfileBean;
import jp.co.weltalin.android.ychiebukuro.common.constants.JobId;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.model.ModelProvider;
import jp.co.weltalin.android.ychiebukuro.network.SharedLoginHelper;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;

/**
 * Sends the FCM token for the user's access token and profile to the server, then broadcasts that
 * registration is complete.
 */
public class ChiebukuroRegistrationIntentService extends JobIntentService {

    /**
     * Uses a fixed job id, so repeated calls share one work queue. The intent is empty because
     * onHandleWork never reads it.
     */
    public static void startRegistration(final Context context) {
        JobIntentService.enqueueWork(context, ChiebukuroRegistrationIntentService.class,
                JobId.CHIEBUKURO_REGISTRATION_INTENT_SERVICE.getId(),
                new Intent());
    }

    private void registerIfChanged(InstanceIdResult
                                           instanceId, String accessToken,
                                   ProfileBean profile) {
        // The server is updated here only when the stored token differs, or when deleting the
        // instance id fails.
        if (new AppPreferences(this)
                .registrationId().get().equals(
                        instanceId.getToken())) {
            // Token is unchanged: recreate the instance ID
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId();
                FirebaseInstanceId.getInstance().getInstanceId();
            } catch (IOException e) {
                DebugLog.logThrowable(e);
                updateServerToken(instanceId, accessToken, profile);
            }

        } else {
            updateServerToken(instanceId, accessToken, profile);
        }
    }

    private void broadcastRegistrationComplete() {
        Intent registrationComplete = new Intent("intent_registration_push_complete");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
                .sendBroadcast(registrationComplete);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        ModelProvider model = ((ChiebukuroApplication) getApplication()).getModel();
        // The push API is called for the signed-in user with the user's access token.
        SharedLoginHelper.getInstance(this).getAccessToken().subscribe(accessToken ->
                model.getProfileRepository().getProfile(accessToken).subscribe(profile ->
                        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(
                                (OnSuccessListener<InstanceIdResult>) instanceId -> {
                            AppPreferences prefs = new AppPreferences(this);
                            // The nickname is stored too, so a nickname change alone is enough to
                            // register again.
                            if (prefs.registrationId().get().equals(
                                    instanceId.getToken()) && prefs.registrationNickname().get().equals(
                                    profile.getNickname())) {
                                return;
                            }
                            prefs.registrationNickname().set(
                                    profile.getNickname());
                            // The completion broadcast goes out before the server call runs, so
                            // receivers learn nothing about whether the server accepted the token.
                            broadcastRegistrationComplete();
                            // Moves registerIfChanged, whose deleteInstanceId call blocks, off the
                            // thread the success listener runs on.
                            io.reactivex.Single.just(instanceId)
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .subscribe((io.reactivex.functions.Consumer<InstanceIdResult>) result -> {
                                        registerIfChanged(result, accessToken, profile);
                                        // The token is saved only after registerIfChanged, whose
                                        // comparison needs the previously stored value.
                                        prefs.registrationId().set(instanceId
                                                .getToken());
                                    });

                        }), DebugLog::logThrowable), DebugLog::logThrowable);
    }

    private void updateServerToken(InstanceIdResult instanceId, String accessToken, ProfileBean

            profile) {
        // An empty profile sends nothing to the server; the registration request's response is
        // ignored apart from logging errors.
        if (ProfileBean.EMPTY.equals(profile)) {
            return;
        }

        ((ChiebukuroApplication) getApplication()).getModel().getUserModel()
                .registerPush(accessToken,
                        instanceId.getToken()).subscribe((defaultResponseBean) -> {
        }, DebugLog::logThrowable);
    }
}
