/*
 * Sends a UTF-8 string body by HTTP POST and returns the response text. It returns null when the
 * request is not sent or does not end in one of six handled status codes. The URL and body are
 * checked first; then the connection is set up, the headers applied, the body written and the
 * status read. The finally block closes the response stream and disconnects on every path.
 */
package jp.co.weltalin.android.mfn;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTPでのリクエストを行うクラスです。
 */
final class HttpPoster {

    /**
     * HttpURLConnection のタイムアウト時間
     */
    private int timeout;

    /**
     * 本クラスのコンストラクタです。 <br>
     * @param timeout HttpURLConnection のタイムアウト時間
     */
    HttpPoster(int timeout) {
        // The value, in milliseconds, goes only to setConnectTimeout; no read timeout is set, so
        // this value does not bound a slow response.
        this.timeout = timeout;
    }

    /**
     * HTTPでのリクエストを行います。
     * @param endPointUrl リクエスト先のURL
     * @param headers ヘッダー
     * @param body ボディ
     * @return APIからのレスポンス
     */
    String post(String endPointUrl, Map<String, String> headers, String body) {
        String result = null;

        // A null or empty URL or body returns null before any connection is opened.
        if (endPointUrl == null || endPointUrl.isEmpty()) {
            MFNLog.warn("リクエストを中止しました。URLが正しくありません: " + endPointUrl);
            return result;
        }

        MFNLog.info("request url=" + endPointUrl);

        if (body == null || body.isEmpty()) {
            MFNLog.warn("リクエストを中止しました。リクエストボディが正しくありません。" + body);
            return result;
        }

        HttpURLConnection connection = null;
        BufferedInputStream in = null;

        try {
            connection = (HttpURLConnection) new URL(endPointUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The fixed length is the UTF-8 byte count, not the character count: a body of one
            // Japanese character is 1 char but 3 bytes, and declaring 1 would make the write fail.
            connection.setFixedLengthStreamingMode(body.getBytes("UTF-8").length);
            connection.setConnectTimeout(timeout);

            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                    MFNLog.info("http header key=" + entry.getKey() + ",value=" + entry.getValue());
                }
            }
            // Connection: close is added only when ExperimentClient.enabled is false; the headers
            // from the map are set before this, so it overrides any Connection header passed in.
            if (!ExperimentClient.enabled) {// 実験中の場合はConnection:closeを設定しない
                connection.setRequestProperty("Connection", "close");
            }
            connection.connect();

            OutputStream out = null;
            try {
                MFNLog.info("request body=" + body);
                out = new BufferedOutputStream(connection.getOutputStream());
                out.write(body.getBytes("UTF-8"));
                out.flush();
            } catch (IOException e) {
                MFNLog.warn("リクエストを中止しました。リクエストボディの変換に失敗しました", e);
                // Returning here still runs the outer finally, which disconnects; an IOException
                // thrown by close is caught by the outer catch.
                return result;
            } finally {
                if (out != null) {
                    out.close();
                }
            }

            int responseCode = connection.getResponseCode();
            MFNLog.info("responseCode=" + responseCode);

            // 200,202,204はレスポンスボディ取得。
            // 400,404,500はエラーレスポンスボディ取得。
            switch (responseCode) {
            // 204 reads an empty input stream and gives an empty string. Any status not listed,
            // such as 401 or 503, leaves result null, the same as a network failure.
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_ACCEPTED:
            case HttpURLConnection.HTTP_NO_CONTENT:
                in = new BufferedInputStream(connection.getInputStream());
                result = readStream(in);
                MFNLog.info("リクエスト成功: " + result);
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_NOT_FOUND:
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                in = new BufferedInputStream(connection.getErrorStream());
                result = readStream(in);
                MFNLog.warn("通信に失敗しました。APIサーバから正常なレスポンスが得られませんでした: " + result);
                break;
            }
        } catch (IOException e) {
            // Network failures are logged and yield null.
            MFNLog.warn("通信に失敗しました。", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                    // ignore
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * ストリームデータを読み取って返します。
     * @param in 読み取り対象のストリーム
     * @return 読み取ったデータ
     * @throws IOException 読み取り処理に失敗したら投げられる
     */
    private String readStream(InputStream in) throws IOException {
        // Line breaks are dropped when the lines are joined, so a multi-line response comes back
        // as one line.
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }
}
