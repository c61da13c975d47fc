/*
 * Turns buffered log strings into JSON bodies for sending. buildPayload wraps one log with tk, p,
 * d and extra parameters. buildQuery puts several payload strings into an `r` array, with an
 * optional `bp` object. splitIntoChunks groups id-to-log entries into LogChunk batches by UTF-8
 * size. The same 256000-byte figure bounds both a single payload and the running text of a chunk.
 * Each method signals bad input or failure with a null result instead of throwing.
 */
package jp.co.weltalin.android.yas.core;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * JSONリクエスト生成クラス
 * </p>
 *
 */
class LogJsonBuilder
{

    /**
     * ペイロード生成
     *
     * @param tk トークン
     * @param p ページID
     * @param d デバイスID
     * @param log ログ
     * @param browserParameters 拡張クエリ
     * @param cqt ログ生成時のUNIX時間(ms)
     * @return ペイロード　生成エラー時は null
     */
    static String buildPayload(final String tk, final String p, final String d, final String log, final Map<String, String> browserParameters, final long cqt)
    {
        // A missing tk, p or d yields null without any logging.
        if(tk == null || p == null || d == null)
        {
            return null;
        }

        JSONObject jsonData;
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("tk", tk);
            jsonObject.put("p", p);
            jsonObject.put("d", d);
            try
            {
                // If the log does not parse as a JSON object, data falls back to an empty object.
                // In that case cex_cqt is not added, but browser parameters still are. For
                // example, log {"a":1} with cqt 1000 becomes data {"a":1,"cex_cqt":1000}.
                jsonData = new JSONObject(log);
                jsonData.put("cex_cqt", cqt);
            }
            catch(JSONException | NullPointerException e)
            {
                // 本来のログがJSONでなかった場合は中身をクリア
                jsonData = new JSONObject();
            }

            if(browserParameters != null)
            {
                for(final Map.Entry<String, String> e : browserParameters.entrySet())
                {
                    if(e.getKey() == null)
                    {
                        continue;
                    }

                    // Parameters are put after parsing, so a key that already exists in the log,
                    // including cex_cqt, is overwritten. A null value removes that key from data.
                    jsonData.put(e.getKey(), e.getValue());
                }
            }
            jsonObject.put("data", jsonData);
        }
        catch(JSONException e)
        {
            Logger.log("送信データがJSONフォーマットではありません。このデータは送信されません。");
            Logger.log("データ: " + log);
            Logger.log(e);
            ErrorReporter.getInstance().report("JSON変換エラー", "送信データがJSONフォーマットではありません。このデータは送信されません。", e);
            return null;
        }

        try
        {
            // ペイロード単体で送信上限をオーバーしている場合はNG
            if(jsonObject.toString().getBytes("UTF-8").length > 256000)
            {
                Logger.log("送信データのサイズが大きすぎます。ログの最大サイズは" + String.valueOf(256000) + "バイトです。");
                return null;
            }
            else
            {
                return jsonObject.toString();
            }
        }
        catch(UnsupportedEncodingException e)
        {
            // ありえない
            Logger.log(e);
        }
        // Reached only if UTF-8 encoding is reported as unsupported.
        return null;
    }

    /**
     * リクエスト生成
     *
     * @param payloadOrBypass ペイロード or ログエントリ
     * @param bp 共通バイパスパラメータ
     * @return リクエスト　生成エラー時はnull
     */
    static String buildQuery(final List<String> payloadOrBypass, final Map<String, Object> bp)
    {
        // Null or empty input returns null, so a query is never built with an empty r array.
        if(payloadOrBypass == null || payloadOrBypass.size() == 0)
        {
            return null;
        }

        try
        {
            String query = null;

            final JSONObject jsonTop = new JSONObject();
            final JSONArray jsonArrayR = new JSONArray();

            for(final String s : payloadOrBypass)
            {
                // Each element has to be JSON object text. One malformed element makes the whole
                // query null.
                jsonArrayR.put(new JSONObject(s));
            }

            jsonTop.put("r", jsonArrayR);

            if(bp != null && bp.size() > 0)
            {
                // bp is added only when it has entries. new JSONObject(Map) converts its values.
                jsonTop.put("bp", new JSONObject(bp));
            }

            query = jsonTop.toString();

            return query;
        }
        catch(JSONException e)
        {
            Logger.log("送信クエリ生成に失敗しました。情報がJSONフォーマットではありません。このデータは送信されません。");
            Logger.log(e);
            ErrorReporter.getInstance().report("JSON変換エラー", "送信クエリ生成に失敗しました。情報がJSONフォーマットではありません。このデータは送信されません", e);
        }

        return null;
    }

    /**
     * ログチャンクへの分割
     *
     * @param logEntry ログエントリMap <ログID, ログ>
     * @return 分割されたログチャンク
     */
    static List<LogChunk> splitIntoChunks(final Map<Long, String> logEntry)
    {
        if(logEntry == null)
        {
            return null;
        }

        final List<LogChunk> chunkList = new ArrayList<>();
        StringBuilder sbLogChunk = new StringBuilder();
        List<Long> ids = new ArrayList<>();
        List<String> logsMap = new ArrayList<>();

        try
        {
            // Entries are visited in the map's own iteration order, so chunk contents follow that
            // order.
            for(final Map.Entry<Long, String> curEntry : logEntry.entrySet())
            {
                // IDがnull、あるいはログが空の場合はスキップ
                if(curEntry.getKey() == null || TextUtils.isEmpty(curEntry.getValue()))
                {
                    continue;
                }

                // The entry is appended before the check, so the size measured is the chunk with
                // this entry already included.
                sbLogChunk.append(curEntry.getValue());

                // The whole buffer is encoded on every pass. Example: with 200000 bytes buffered,
                // a 100000-byte entry gives 300000 > 256000. The earlier entries are then pushed
                // as a chunk, and a new buffer starts with this entry alone.
                if(sbLogChunk.toString().getBytes("UTF-8").length > 256000)
                {
                    // これ以上追加するとリクエスト送信上限をオーバーするのでpush
                    chunkList.add(new LogChunk(ids, logsMap));
                    // LogChunk copied ids and logsMap, so clearing them here does not empty the
                    // chunk just pushed.
                    ids.clear();
                    logsMap.clear();
                    sbLogChunk = new StringBuilder(curEntry.getValue());    // ここではValidなログのみ追加される
                }

                // Added after a possible push, so the current entry belongs to the new chunk
                // rather than the one just closed.
                ids.add(curEntry.getKey());
                logsMap.add(curEntry.getValue());
            }

            // push所定サイズに達していなかった分の処理
            if(ids.size() > 0 && logsMap.size() > 0)
            {
                chunkList.add(new LogChunk(ids, logsMap));
            }
        }
        catch(UnsupportedEncodingException e)
        {
            // ありえないが一応
            Logger.log(e);
            return null;
        }

        return chunkList;
    }
}
