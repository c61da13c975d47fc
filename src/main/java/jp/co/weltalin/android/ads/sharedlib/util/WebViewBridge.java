/*
 * Links a WebView page and native code through commands wrapped in JSON. execCommand packs a
 * command name and params into a JSON object, Base64-encodes it and evaluates a call to the page's
 * execCommand function. postMessage, exposed to JavaScript, parses the page's JSON message and
 * hands its command and params to the CommandListener. Errors in either direction are logged and
 * never thrown to the caller.
 */
package jp.co.weltalin.android.ads.sharedlib.util;

import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScriptとネイティブ間でのコマンドの送受信を担当します．
 */
public class WebViewBridge
{

    /**
     * コマンド受信時に呼び出されるリスナーです．
     */
    public interface CommandListener
    {

        /**
         * JavaScriptからのコマンドを受信したときに実行されます.
         *
         * @param command JavaScriptから送信されたコマンド名
         * @param params  JavaScriptから送信されたパラメータ
         */
        void onCommand(String command, JSONObject params);
    }

    private WebView webView;
    private CommandListener listener;


    /**
     *
     * @param webView WebView
     * @param listener コマンド受信時に実行するリスナー
     */
    public WebViewBridge(WebView webView, CommandListener listener)
    {
        this.webView = webView;
        this.listener = listener;
    }

    /**
     * JavaScriptに送るコマンドを，JSON + Base64 形式でエンコードします．
     *
     */
    private String encodeCommand(String command, Object data)
    {
        Map<String, Object> jsCommand = new HashMap<>();
        jsCommand.put("command", command);
        jsCommand.put("params", data);

        JSONObject json = new JSONObject(jsCommand);

        // NO_WRAP yields a single line of Base64 alphabet characters, so the payload cannot close
        // the single-quoted JavaScript string it is placed in.
        return Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
    }

    /**
     * JavaScript関数を実行します．
     *
     * @param command JavaScriptに送信するコマンド
     * @param params JavaScriptに送信するパラメータ
     */
    public void execCommand(String command, Object params)
    {
        try {
            final String jsCommand = "javascript:yjadsdk.execCommand('" + encodeCommand(command, params) + "');";
            // evaluateJavascript must be called on the WebView's UI thread. The null callback
            // discards the script's result.
            webView.evaluateJavascript(jsCommand, null);
        } catch (Exception e) {
            Logger.logError("Failed to execute JavaScript.");
        }
    }

    /**
     * JSが postMessage で送信したデータを処理します．
     *
     * @param message JavaScriptから送信された，JSON形式のデータ
     */
    @JavascriptInterface
    public void postMessage(String message)
    {
        // Page scripts call this method on a WebView background thread rather than the main
        // thread, so the listener runs on that thread too.
        if (listener == null) {
            Logger.logError("WebViewBridgeListener is null.");
            return;
        }

        try {
            JSONObject json = new JSONObject(message);
            String receivedCommand = JsonUtil.optString(json, "command");
            // A missing or null field yields null through JsonUtil: a null command is rejected
            // below, while null params are passed on. Params that are not an object throw
            // JSONException and are logged as a parse failure.
            JSONObject params = JsonUtil.optJsonObject(json, "params");

            if (receivedCommand == null) {
                Logger.logError("Command passed from JavaScript is null.");
                return;
            }

            // Exceptions thrown by the listener are caught below and only logged.
            listener.onCommand(receivedCommand, params);

        } catch (JSONException e) {
            Logger.logError("Failed to parse WebViewBridge JSON.");
        } catch (Exception e) {
            Logger.logError("Error occurred at WebViewBridge.");
        }
    }

}
