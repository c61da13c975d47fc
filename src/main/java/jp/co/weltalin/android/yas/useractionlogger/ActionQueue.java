/*
 * Batches user-action records in memory and hands them, one JSON string each, to the core
 * LogManager under the token given at construction. Each record method stamps an action id and the
 * current network type onto the caller's map, appends that same map to pendingActions, then calls
 * flushIfNeeded. flushIfNeeded flushes once 5 seconds have passed since the last full flush or
 * once 30 records are waiting. flush serializes every pending map, adds the fields common to all
 * logs and passes each record to sendLog in queue order. The record methods and flush lock on this
 * instance; flushIfNeeded takes no lock of its own.
 */
package jp.co.weltalin.android.yas.useractionlogger;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.weltalin.android.yas.core.LogManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 複数のlog をまとめて送信する
 */
class ActionQueue {

    /**
     * Obtained once per queue from the LogManager singleton; every flushed record goes through its
     * sendLog.
     */
    private LogManager coreLogger = LogManager.getInstance();
    private String token;
    private Context context;
    /**
     * Holds the caller's own map objects, so changes a caller makes to a map after recording it
     * can appear in what is later sent.
     */
    private List<Map<String, Object>> pendingActions = new ArrayList<Map<String, Object>>();
    private long lastFlushTime = 0; // 最後にログを送信した UNIX 時間

    /**
     * Starting lastFlushTime at construction means the 5-second rule cannot fire until 5 seconds
     * after the queue exists, even while fewer than 30 records pile up.
     */
    ActionQueue(Context context, String token) {
        this.context = context;
        this.token = token;
        this.lastFlushTime = System.currentTimeMillis();
    }

    /**
     * Mutates params in place, overwriting any action_id or connection_type the caller set. The
     * record is queued before flushIfNeeded runs, so the record that brings the count to 30 goes
     * out in that same flush; the debug line is written afterwards.
     */
    synchronized  void recordDigestEnd(Map<String, Object> params) {
        params.put("action_id", "view_content_digest_end");
        params.put("connection_type", getConnectionType());
        pendingActions.add(params);
        flushIfNeeded();
        logDebugContent("view_content_digest_end", params);
    }

    synchronized void recordDigestStart(Map<String, Object> params) {
        params.put("action_id", "view_content_digest_start");
        params.put("connection_type", getConnectionType());
        pendingActions.add(params);
        flushIfNeeded();
        logDebugContent("view_content_digest_start", params);
    }

    synchronized void recordDetailEnd(Map<String, Object> params) {
        params.put("action_id", "view_content_detail_end");
        params.put("connection_type", getConnectionType());
        pendingActions.add(params);
        flushIfNeeded();
        logDebugContent("view_content_detail_end", params);
    }

    synchronized void recordListEnd(Map<String, Object> params) {
        params.put("action_id", "view_content_list_end");
        params.put("connection_type", getConnectionType());
        pendingActions.add(params);
        flushIfNeeded();
        logDebugContent("view_content_list_end", params);
    }

    synchronized void recordListStart(Map<String, Object> params) {
        params.put("action_id", "view_content_list_start");
        params.put("connection_type", getConnectionType());
        pendingActions.add(params);
        flushIfNeeded();
        logDebugContent("view_content_list_start", params);
    }

    // view_content_detail_start
    synchronized void recordDetailStart(Map<String, Object> params) {
        // Follows the same steps as the other record methods; only the action_id value differs.
        params.put("action_id", "view_content_detail_start");
        params.put("connection_type", getConnectionType());
        pendingActions.add(params);
        flushIfNeeded();
        logDebugContent("view_content_detail_start", params);
    }

    // リスト/ダイジェスト/詳細が指定されていないlog
    synchronized void recordUnclassifiedScreen(Map<String, Object> params) {
        // Unlike the other record methods, no action_id is put, so whatever action_id the caller
        // supplied, or none, is what flush sends, and the debug line shows an empty action in
        // brackets.
        params.put("connection_type", getConnectionType());
        pendingActions.add(params);
        flushIfNeeded();
        logDebugContent("", params);
        LogUtil.logInfo("画面（リスト/ダイジェスト/詳細）が指定されていません。アクションが判別できませんでした。");
    }

    /**
     * Does the same work as recordUnclassifiedScreen, step for step.
     */
    synchronized void recordUnclassifiedScreenAlt(Map<String, Object> params) {
        params.put("connection_type", getConnectionType());
        pendingActions.add(params);
        flushIfNeeded();
        logDebugContent("", params);
        LogUtil.logInfo("画面（リスト/ダイジェスト/詳細）が指定されていません。アクションが判別できませんでした。");
    }

    synchronized void recordPageView(Map<String, Object> params) {
        params.put("action_id", "pageview");
        params.put("connection_type", getConnectionType());
        pendingActions.add(params);
        flushIfNeeded();
        logDebugContent("pageview", params);
    }

    synchronized void recordSearch(Map<String, Object> params) {
        params.put("action_id", "search");
        params.put("connection_type", getConnectionType());
        pendingActions.add(params);
        flushIfNeeded();
        logDebugContent("search", params);
    }

    /**
     * Returns the active network's type name only when every step succeeds: a context, a
     * PackageManager, ACCESS_NETWORK_STATE granted to this package, a ConnectivityManager, an
     * active NetworkInfo that is connected, and a non-empty type name. Any failed step yields
     * "NA".
     */
    private String getConnectionType() {
        String connectionType = "NA";
        if (context == null) {
            return connectionType;
        }

        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return connectionType;
        }

        if (pm.checkPermission("android.permission.ACCESS_NETWORK_STATE", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            return connectionType;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return connectionType;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return connectionType;
        }
        if (info.isConnected()) {
            String networkType = info.getTypeName();
            if (!networkType.equals("")) {
                connectionType = networkType;
            }
        }
        return connectionType;
    }

    /**
     * Example: with lastFlushTime 10000 and now 15000 the difference is 5000, so flush runs; at
     * 14999 it waits unless 30 records are pending. flush returns early on an empty queue without
     * resetting lastFlushTime, so after 5 idle seconds every call, including DefaultLogger's 100
     * ms periodic one, reaches flush and returns at once until a record arrives.
     */
    void flushIfNeeded() {
        if (System.currentTimeMillis() - lastFlushTime >= 5000L ||
            pendingActions.size() >= 30) {
            flush();
        }
    }

    /**
     * Serializes each queued map into its own JSONObject and hands it to the core logger one by
     * one; i is declared outside the try so the catch knows how far the loop got.
     */
    synchronized void flush() {
        if (pendingActions.isEmpty()) {
            return;
        }

        int i = 0;
        try {
            // 全ログに共通な項目をputする
            for (; i < pendingActions.size(); i++) {
                JSONObject json = new JSONObject();
                Map<String, Object> actionItems = pendingActions.get(i);
                Set<Map.Entry<String, Object>> entries = actionItems.entrySet();
                for (Map.Entry<String, Object> entry : entries) {
                    // An entities value that is a List becomes a JSONArray; any other entities
                    // value is logged and then put as-is, like every other key.
                    if (entry.getKey().equals("entities")) {
                        if (entry.getValue() instanceof List<?>) {
                            json.put("entities", new JSONArray((List<?>)entry.getValue()));
                            continue;
                        }
                        LogUtil.logInfo("entitiesがList型オブジェクトではありません。");
                    }
                    json.put(entry.getKey(), entry.getValue());
                }

                // The common fields are put after the caller's entries, so they replace any caller
                // keys with the same names.
                json.put("sdk", LogUtil.sdkName);
                json.put("sdk_ver", LogUtil.sdkVersion);
                json.put("os", "android");
                json.put("osver", LogUtil.osVersion);
                json.put("extension", "YASUserActionLogger-Android");
                json.put("extension_ver", "2.6.0");

                String logContent = json.toString();
                // The third argument is the map's action_id; for records queued without one it is
                // null.
                coreLogger.sendLog(token, "yas_useractionpool", (String)actionItems.get("action_id"), logContent);
                LogUtil.logInfo("YASCoreにログを登録しました。登録ログ数 " + pendingActions.size());
            }

            // flush完了したらactionキューを空にする
            pendingActions.clear();
            // The queue is cleared and the time reset only after every item was handed to the core
            // logger. On JSONException only the items already handed over and the failing item are
            // removed.
            lastFlushTime = System.currentTimeMillis();

        } catch (JSONException e) {
            LogUtil.logException(e);
            // Example: with five records and a JSONException on the third (i = 2), subList(0, 3)
            // removes the first three, leaving the last two for the next flush.
            pendingActions.subList(0, i + 1).clear();
        }
    }

    /**
     * Writes only the content_id from the map, and only at log level 10 or above; LogUtil.logDebug
     * checks the same level again.
     */
    private void logDebugContent(String action, Map<String, Object> params) {
        if (DefaultLogger.getLogLevel() >= 10) {
            LogUtil.logDebug("[" + action + "]" + " content_id = " + params.get("content_id"));
        }
    }
}
