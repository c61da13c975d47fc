/*
 * Stores experiment results in one private app file as a JSON map, and checks whether entries have
 * expired. Each entry keeps the cache time in epoch seconds, the cookie and the Experiment. Each
 * public operation loads the whole file, changes the map and saves it back. All methods are static
 * synchronized, so these load-change-save sequences are serialized on the class lock. The key is
 * the experiment ID, with "_dev" added under Env.Develop, so production and develop results for
 * one ID are kept apart.
 */
package jp.co.weltalin.android.mfn;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * 実験情報のキャッシュを行うクラス<br/>
 * 主にSDKからの呼び出しに使用します。<br/>
 * キャッシュの読み込み/書き込み/取得を行います。
 */
final class ExperimentCache {

    /**
     * キャッシュ保存先ファイル名
     */
    private static final String CACHE_FILE_NAME = "Mfn_kc10ck3j";

    /**
     * 指定された experiment Id で 実験情報のキャッシュを実施します。<br/>
     * 既に同じ実験Idのキーがある場合は上書きされます。
     *
     * @param context       Applicationのcontext
     * @param experiment    実験サービスの取得情報
     * @param appBCookie    APPBCOOKIE
     * @param environment   実験サービスの参照先情報
     */
    static void put(
            final Context context,
            final Experiment experiment,
            final String appBCookie,
            final Env environment) {
        // The current time is converted to seconds so that it can be compared with retry durations
        // and end times, which are in seconds.
        final long epoch = System.currentTimeMillis() / 1000L;
        putAt(context, experiment, appBCookie, environment, epoch);
    }

    /**
     * ロード
     *
     * @param context Applicationのcontext
     * @return CacheExperiments 取得情報
     */
    private static synchronized CacheExperiments load(Context context) {
        final StringBuilder builder = new StringBuilder();
        InputStream stream = null;
        try {
            // A null context throws NullPointerException here; that branch below turns it into an
            // empty cache.
            stream = context.openFileInput(CACHE_FILE_NAME);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, which is harmless for JSON text.
                builder.append(line);
            }
        } catch (FileNotFoundException e) {
            // A missing file is the normal state before the first save, so it is logged at info
            // level and treated as an empty cache.
            MFNLog.info("キャッシュデータの読み込みに失敗しました : FileNotFoundException");
            return new CacheExperiments();
        } catch (NullPointerException e) {
            MFNLog.warn("キャッシュデータの読み込みに失敗しました : NullPointerException");
            return new CacheExperiments();
        } catch (IOException e) {
            MFNLog.warn("キャッシュデータの読み込みに失敗しました", e);
            return new CacheExperiments();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                // do nothing
            }
        }
        // Parsing happens only after the stream is closed, and only when the read succeeded.
        return CacheExperiments.fromJson(builder.toString());
    }

    /**
     * キャッシュの書き込み
     *
     * @param context    Applicationのcontext
     * @param experiment 保存対象の取得情報
     * @param appBCookie APPBCOOKIE
     * @param env        実験サービスの参照先情報
     * @param epoch      時間の起点
     */
    static synchronized void putAt(Context context, Experiment experiment, String appBCookie, Env env, long epoch) {
        // Experiments without an ID are not stored; this includes the empty-ID placeholder from
        // Experiment.fromJson.
        if (context == null
                || experiment == null
                || experiment.getExperimentId() == null
                || "".equals(experiment.getExperimentId())) {
            return;
        }

        final CacheExperiments experiments = load(context);
        // Example: ID "exp1" is stored under "exp1" in production and under "exp1_dev" under
        // Env.Develop; an existing entry with that key is replaced.
        experiments.put(
                experiment.getExperimentId() + (env == Env.Develop ? "_dev" : ""),
                new CacheExperiment(epoch, appBCookie, experiment));
        save(context, experiments);
    }

    /**
     * キャッシュ取得
     *
     * @param context      Applicationのcontext
     * @param experimentId 取得対象のexperimentId
     * @param env          実験サービスの参照先情報
     * @return Experiment 取得結果
     */
    static synchronized Experiment get(
            Context context,
            String experimentId,
            Env env) {
        if (experimentId == null || "".equals(experimentId)) {
            return null;
        }
        // A null context goes through load's NullPointerException branch, so the cache is empty
        // and the result is null.
        final CacheExperiments experiments = load(context);
        final String key = experimentId + (env == Env.Develop ? "_dev" : "");
        final CacheExperiment experiment
                = experiments.get(key);
        if (experiment == null) {
            return null;
        }
        // An expired entry is removed and the file is rewritten, so later reads don't keep finding
        // it.
        if (isExpired(experiment)) {
            experiments.remove(key);
            save(context, experiments);
            return null;
        }
        return experiment.getBucket();
    }

    /**
     * 期限切れ実験Idのキーを削除します。
     *
     * @param context Applicationのcontext
     */
    static synchronized void removeExpired(Context context) {
        if (context == null) {
            return;
        }
        // Every entry is checked, and the file is saved once after the loop.
        final CacheExperiments experiments = load(context);
        for (Map.Entry<String, CacheExperiment> entry : experiments.entrySet()) {
            String key = entry.getKey();
            if (isExpired(entry.getValue())) {
                experiments.remove(key);
            }
        }
        save(context, experiments);
    }

    /**
     * 保存
     *
     * @param context     Applicationのcontext
     * @param experiments 保存対象の取得情報
     */
    private static synchronized void save(Context context, CacheExperiments experiments) {
        if (experiments == null) {
            return;
        }
        // A null map or a failed serialization leaves the existing file untouched.
        final String json = CacheExperiments.toJson(experiments);
        if (json == null) {
            return;
        }

        FileOutputStream stream = null;
        try {
            // MODE_PRIVATE replaces the whole file with the serialized map.
            stream = context.openFileOutput(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            stream.write(json.getBytes("UTF-8"));
            stream.flush();
        } catch (NullPointerException | IOException e) {
            MFNLog.warn("キャッシュデータの書き込みに失敗しました", e);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                // do nothing
            }
        }
    }

    /**
     * 期限の確認
     *
     * @param experiment 期限確認対象の取得情報
     * @return true: 期限切れ / false: 期限内
     */
    static synchronized boolean isExpired(CacheExperiment experiment) {
        // An entry with no Experiment counts as expired, so get and removeExpired remove it.
        if (experiment == null || experiment.getBucket() == null) {
            return true;
        }

        final long e = experiment.getEpoch();
        final long r = experiment.getBucket().getRetryDuration();
        final long now = System.currentTimeMillis() / 1000L;
        final Experiment bucket = experiment.getBucket();

        // 期限切れの確認
        boolean expire = (e + r) < now;

        // An end time in the past also expires the entry, even if the retry window has not yet
        // passed.
        if (bucket != null && bucket.getEndTime() != null) {
            // 実験終了時刻を過ぎている場合も期限切れ
            expire = bucket.getEndTime() < now || expire;
        }

        return expire;
    }
}
