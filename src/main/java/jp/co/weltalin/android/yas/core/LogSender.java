/*
 * Base class for the send backends. init records the package name and a device id kept in
 * SharedPreferences. post wraps payloads with these two ids into one JSON request and sends it by
 * HTTP POST. Subclasses decide how logs wait before sending and call post from their own threads.
 * init must run first, or the ids go out empty.
 */
package jp.co.weltalin.android.yas.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * ログ送信バックエンド。LogManagerが端末のOSに応じて実装を選ぶ
 */
abstract class LogSender
{
    /**
     * Empty until init runs; post sends whatever these fields hold.
     */
    private String appId = "";
    private String deviceId = "";

    abstract void flushBuffered();

    abstract void sendLog(String tk, String p, String d, String data);

    abstract void purgeBuffer();

    void init(Context context)
    {
        appId = context.getPackageName();
        final SharedPreferences prefs = context.getSharedPreferences("yas_core", Context.MODE_PRIVATE);
        deviceId = prefs.getString("device_id", null);
        // On the first run a random UUID is generated and stored, so later launches reuse the same
        // id until the app's data is cleared.
        if(deviceId == null)
        {
            deviceId = UUID.randomUUID().toString();
            // apply writes in the background, but the field already holds the new id, so this
            // process uses it at once.
            prefs.edit().putString("device_id", deviceId).apply();
        }
    }

    String getAppId()
    {
        return appId;
    }

    String getDeviceId()
    {
        return deviceId;
    }

    /**
     * ペイロードを送信リクエストにまとめて送信する
     *
     * @return 送信に成功したらtrue
     */
    boolean post(List<String> payloads)
    {
        final Map<String, Object> bp = new HashMap<>();
        bp.put("appid", appId);
        bp.put("deviceid", deviceId);
        // A query that cannot be built counts as a failed send, so callers keep their logs.
        final String query = LogJsonBuilder.buildQuery(payloads, bp);
        if(query == null)
        {
            return false;
        }
        HttpURLConnection connection = null;
        try
        {
            // The endpoint can be replaced through the yas.url system property.
            connection = (HttpURLConnection) new URL(System.getProperty("yas.url", "https://yas.example/v1/log")).openConnection();
            connection.setRequestMethod("POST");
            // Ten-second connect and read timeouts bound how long a sending thread can block.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try(OutputStream out = connection.getOutputStream())
            {
                out.write(query.getBytes(StandardCharsets.UTF_8));
            }
            // Reading the status completes the request and waits for the reply.
            final int status = connection.getResponseCode();
            // The body is opened and closed unread. Statuses of 400 and above use the error
            // stream, and a null stream is accepted by try-with-resources.
            try(InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream())
            {
                // 応答本文は読み捨てる
            }
            // Only a 2xx status counts as success; any other status returns false, so the caller
            // keeps the logs.
            return status >= 200 && status < 300;
        }
        catch(IOException e)
        {
            Logger.log("ログの送信に失敗しました。");
            Logger.log(e);
            return false;
        }
        finally
        {
            if(connection != null)
            {
                // Disconnecting releases the connection after success and failure alike.
                connection.disconnect();
            }
        }
    }
}
