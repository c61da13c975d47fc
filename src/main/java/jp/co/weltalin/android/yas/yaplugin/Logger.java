/*
 * Builds each log as a JSONObject of DeviceInfo's common parameters plus the event name, the
 * current screen name and cpN custom parameters. It adds the event-specific fields, then hands the
 * string to LogManager with this logger's token and logging id. setScreenName changes what every
 * later log carries.
 */
package jp.co.weltalin.android.yas.yaplugin;

import android.content.Context;

import java.util.Map;

import jp.co.weltalin.android.yas.core.LogManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * トラッキングIDごとのロガー。起動・スクリーンビュー・アクションのログをYASCoreへ渡す。
 * トークンのないLogger（設定にないトラッキングID用）のログはYASCoreで捨てられる。
 */
public class Logger {
    private final String token;
    private final String loggingId;
    private final Context context;
    /**
     * Null until set; JSONObject.put removes a key whose value is null, so logs built before
     * setScreenName have no screen_name.
     */
    private String screenName;

    Logger(Context context) {
        this(null, null, context);
    }

    Logger(String token, String loggingId, Context context) {
        this.token = token;
        this.loggingId = loggingId;
        this.context = context;
    }

    /**
     * アプリ起動ログを送信する。
     * @param firstLaunch 初回起動ならtrue
     * @param startTime 起動開始時間(ms)、未設定なら0
     * @param timeStamp 最初の画面が表示された時間(ms)
     */
    void sendAppLaunch(boolean firstLaunch, long startTime, long timeStamp) {
        JSONObject json = buildLog("app_launch", null);
        try {
            json.put("first_launch", firstLaunch);
            // launch_time is the gap from start to the first screen; for example, start 1000 and
            // timestamp 1350 give 350. A startTime of 0 or less leaves the field out.
            if (startTime > 0) {
                json.put("launch_time", timeStamp - startTime);
            }
        } catch (JSONException e) {
            ErrorLogger.logError(e);
        }
        // Sent even if adding a field failed, with whatever fields were set.
        sendLog("app_launch", json);
    }

    /**
     * 以後のログの画面名を設定する。
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * スクリーンビューログを送信する。
     */
    public void send() {
        send(null);
    }

    /**
     * カスタムパラメータ付きのスクリーンビューログを送信する。
     */
    public void send(CustomParameters customParams) {
        sendLog("screen_view", buildLog("screen_view", customParams));
    }

    /**
     * 画面内での選択（アクション）ログを送信する。
     */
    public void sendAction(String section, String name, String action, Integer measure, CustomParameters customParams) {
        JSONObject json = buildLog("action", customParams);
        try {
            json.put("pos_section", section);
            json.put("pos_name", name);
            json.put("action_name", action);
            // Any null argument removes its key, so that field is left out rather than sent as
            // null.
            json.put("action_measure", measure);
        } catch (JSONException e) {
            ErrorLogger.logError(e);
        }
        sendLog("action", json);
    }

    private JSONObject buildLog(String event, CustomParameters customParams) {
        JSONObject json = new JSONObject();
        try {
            // Common parameters go in first, so event, screen_name and the cp keys overwrite any
            // common entry with the same name.
            for (Map.Entry<String, Object> e : DeviceInfo.getCommonParams(context).entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
            json.put("event", event);
            json.put("screen_name", screenName);
            if (customParams != null) {
                for (Map.Entry<Integer, String> e : customParams.getValues().entrySet()) {
                    // Keys are cp plus the index, so index 3 gives cp3. A null value removes the
                    // key.
                    json.put("cp" + e.getKey(), e.getValue());
                }
            }
        } catch (JSONException e) {
            ErrorLogger.logError(e);
        }
        return json;
    }

    private void sendLog(String event, JSONObject json) {
        // The token and logging id are null for a logger built without them.
        LogManager.getInstance().sendLog(token, loggingId, event, json.toString());
    }
}
