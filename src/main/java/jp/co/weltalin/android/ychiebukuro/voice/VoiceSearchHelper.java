/*
 * Drives the voice search panel for one activity through a VoiceController. startVoice shows the
 * panel at anchorView when microphone permission is held. Otherwise it lowers the stored
 * top-screen impression count and requests the permission with code 10026. The activity must pass
 * its permission results to handlePermissionResult, which shows the panel when permission is
 * granted, or opens the app's settings page when the system will no longer ask.
 * subscribeSuggestions turns on hints once keywords arrive, and query is only held for callers.
 */
package jp.co.weltalin.android.ychiebukuro.voice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;

import io.reactivex.disposables.CompositeDisposable;
import jp.co.weltalin.android.voice.ui.VoiceController;
import jp.co.weltalin.android.voice.ui.VoiceEventListener;
import jp.co.weltalin.android.voice.ui.VoiceSelectionHandler;
import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.model.HintKeywordModel;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;

public class VoiceSearchHelper {

    private VoiceController voiceUi;
    private View anchorView;
    private String query;
    private Activity activity;

    public VoiceSearchHelper(Activity activity, VoiceSelectionHandler selectionHandler, View anchorView, String suggestion) {
        String versionCode = "2.47.21";
        voiceUi = new VoiceController(activity, "yj.android.sp.org.chiebukuro", versionCode);
        // Hints start off and are turned on only by subscribeSuggestions, after a non-empty
        // keyword list arrives.
        voiceUi.getConfig().setHintEnabled(false);
        voiceUi.getConfig().setSuggestion(suggestion);
        voiceUi.setPolicy(selectionHandler);

        this.anchorView = anchorView;
        this.activity = activity;
    }

    public void setVoiceCallback(final VoiceEventListener callback) {
        if (voiceUi == null) {
            return;
        }
        voiceUi.setEventListener(callback);
    }

    public void startVoice() {
        if (voiceUi == null) {
            return;
        }
        if (hasRecordPermission(activity)) {
            voiceUi.showAtView(anchorView);
        } else {
            // マイクパーミッションがなかった場合はトップアクセスの回数に加算しない
            final AppPreferences prefs = new AppPreferences(activity);
            // Lowers the stored count by one: 5 becomes 4, and with nothing stored the default 0
            // becomes -1.
            int topActionImpressions = prefs.topActivityImpressions().read();
            --topActionImpressions;
            prefs.topActivityImpressions().set(topActionImpressions);

            // マイクパーミッションを要求
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    10026);
        }
    }

    public void stopVoice() {
        if (voiceUi == null) {
            return;
        }
        voiceUi.reset();
    }

    public void subscribeSuggestions(CompositeDisposable compositeDisposable) {
        if (voiceUi == null) {
            return;
        }

        // Adding the subscription to the caller's CompositeDisposable ties the fetch to that
        // container, so disposing it drops the result. Errors are only logged.
        compositeDisposable.add(ChiebukuroApplication.getInstance().getModel().getHintKeywordModel().fetchHintKeyword()
                .subscribe(hintKeywordList -> {
                    if (HintKeywordModel.isEmptyHint(hintKeywordList)) {
                        return;
                    }

                    voiceUi.getConfig().setHintEnabled(true);
                    voiceUi.getConfig().setMaxAlternatives(4);
                    voiceUi.setExamples(Arrays.asList(hintKeywordList.getKeywords()));
                }, DebugLog::logThrowable));
    }

    private boolean hasRecordPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * マイク権限のリクエスト結果
     * @param requestCode
     * @param permissions パーミッションのリスト
     * @param grantResults 結果のリスト 許可された場合はPackageManager.PERMISSION_GRANTED
     */
    public void handlePermissionResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (voiceUi == null) {
            return;
        }

        // Only answers the request code that startVoice used; other permission results are
        // ignored.
        if (requestCode != 10026) {
            return;
        }

        // An interrupted request delivers empty arrays, so both lengths are checked before reading
        // the first entry.
        if (permissions.length == 0 ||
                !TextUtils.equals(permissions[0], Manifest.permission.RECORD_AUDIO)) {
            return;
        }

        if (grantResults.length == 0) {
            return;
        }

        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            voiceUi.showAtView(anchorView);
            return;
        }

        // After a denial, true means the permission dialog can still be shown later, so nothing
        // more is done. False means further requests would not show it, so the user is sent to the
        // settings page.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
            return;
        }

        // 「今後表示しない」チェックが付いていた場合はアプリ設定から設定してもらう
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse(activity.getString(R.string.intent_uri_splicer_application_detail, activity.getPackageName())));
        // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Not read or written by the other methods here; it only carries a query between callers.
     */
    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
