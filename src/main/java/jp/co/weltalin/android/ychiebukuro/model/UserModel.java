/*
 * Keeps the user's push notification settings in one field, user, and syncs them with the push
 * API. fetchPushSetting, registerPush and savePushSetting each replace that field with the
 * settings the server returns. The setters only edit the field locally, and savePushSetting sends
 * the edited copy. A fetch or register must come first, since saving fails and the setters do
 * nothing while the field is null.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import android.os.Build;
import android.text.TextUtils;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

import jp.co.weltalin.android.ychiebukuro.bean.PushSetting;
import jp.co.weltalin.android.ychiebukuro.common.util.BooleanIntAdapter;
import jp.co.weltalin.android.ychiebukuro.network.push.PushGcmGetSettingRequest;
import jp.co.weltalin.android.ychiebukuro.network.push.PushGcmRegistRequest;
import jp.co.weltalin.android.ychiebukuro.network.push.PushGcmUpdateSettingRequest;

public class UserModel extends RequestModel {

    /**
     * Null until a fetch, register or save response arrives; shared by all setters and by
     * savePushSetting.
     */
    private PushSetting user;

    public Single<Boolean> syncPushSetting(String accessToken) {
        // savePushSetting runs only after fetchPushSetting succeeds, because it fails when no settings are
        // stored. True is emitted only after both calls succeed, and an error from either goes to
        // emitter::onError. With an empty token fetchPushSetting stores nothing, so the save then fails unless
        // earlier settings exist.
        return Single.create((SingleOnSubscribe<Boolean>) emitter -> fetchPushSetting(accessToken).subscribe(it -> {
            savePushSetting(accessToken).subscribe(it1 -> {
                emitter.onSuccess(true);
            }, emitter::onError);
        }, emitter::onError));
    }

    public Single<PushSetting> savePushSetting(String accessToken) {
        if (getPushSetting() == null)
            return Single.error(new IllegalArgumentException());

        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        BooleanIntAdapter adapter = new BooleanIntAdapter();
        // Registering the adapter for both Boolean and boolean makes boxed and primitive fields of
        // PushSetting go through it alike.
        gsonBuilder.registerTypeAdapter(Boolean.class, adapter);
        gsonBuilder.registerTypeAdapter(boolean.class, adapter);
        String data = gsonBuilder.create().toJson(user);

        PushGcmUpdateSettingRequest.PushGcmUpdateSettingRequestBuilder builder = PushGcmUpdateSettingRequest.newBuilder(accessToken);
        builder.settingJson(data);
        // The device's SDK level is read from Build.VERSION at call time and sent with every save.
        builder.apiLevel(String.valueOf(Build.VERSION.SDK_INT));
        // registerPush sends the same version string; keep the two in step.
        builder.version(String.valueOf(226));

        return dedupRequest(builder.build()).map(it -> {
            // The local copy becomes whatever the server returns, not the JSON just sent.
            user = PushSetting.fromResponse(it.getFeed().getResult().getPushSetting());
            return user;
        });
    }

    public Single<PushSetting> fetchPushSetting(String accessToken) {
        if (TextUtils.isEmpty(accessToken))
            return Single.just(new PushSetting());

        PushGcmGetSettingRequest.PushGcmGetSettingRequestBuilder builder = PushGcmGetSettingRequest.newBuilder(accessToken);
        return dedupRequest(builder.build()).map(it -> {
            user = PushSetting.fromResponse(it.getFeed().getResult().getPushSetting());
            return user;
        });
    }

    /**
     * Unlike fetchPushSetting, this sends the request even when the token is empty.
     */
    public Single<PushSetting> registerPush(String accessToken, String deviceId) {
        PushGcmRegistRequest.PushGcmRegistRequestBuilder builder = PushGcmRegistRequest.newBuilder(accessToken, deviceId);
        builder.apiLevel(String.valueOf(Build.VERSION.SDK_INT));
        builder.version(String.valueOf(226));

        return dedupRequest(builder.build()).map(it -> {
            // Registering also fills user, so the setters and savePushSetting work afterwards.
            user = PushSetting.fromResponse(it.getFeed().getResult().getPushSetting());
            return user;
        });
    }



    /**
     * Changes stay local until savePushSetting sends them.
     */
    public void setAnsGood(boolean ansGood) {
        if (user == null)
            return;
        user.setAnsGood(ansGood);
    }

    public void setBa(boolean ba) {
        // Like every setter here, a null user makes this a silent no-op.
        if (user == null)
            return;
        user.setBa(ba);
    }

    public void setBroadcast(boolean broadcast) {
        if (user == null)
            return;
        user.setBroadcast(broadcast);
    }

    public void setEmpathy(boolean empathy) {
        if (user == null)
            return;
        user.setEmpathy(empathy);
    }

    public void setNewAns(boolean newAns) {
        if (user == null)
            return;
        user.setNewAns(newAns);
    }

    public void setNewReply(boolean newReply) {
        if (user == null)
            return;
        user.setNewReply(newReply);
    }

    public void setQueGood(boolean queGood) {
        if (user == null)
            return;
        user.setQueGood(queGood);
    }

    public void setRsBa(boolean rsBa) {
        if (user == null)
            return;
        user.setRsBa(rsBa);
    }

    public void setSupplement(boolean supplement) {
        if (user == null)
            return;
        user.setSupplement(supplement);
    }

    public void setVote(boolean vote) {
        if (user == null)
            return;
        user.setVote(vote);
    }

    PushSetting getPushSetting() {
        // Package-private, so other classes in the model package can read the cached settings; it
        // returns the live object held in the field.
        return user;
    }

}
