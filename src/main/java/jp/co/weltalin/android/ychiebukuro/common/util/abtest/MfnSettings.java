/*
 * Turns the buckets of two A/B experiments into yes/no flags and a query string. getValue first
 * reads a static cache keyed by experiment id. On a miss it fetches the record through
 * ExperimentClient and caches any non-null result. resolveValue then returns the bucket id, or
 * that experiment's default when the bucket is null. load subscribes both ids and then preloads
 * them, which fills the cache that buildQueryString and getRecord read. Until then,
 * buildQueryString returns an empty string and getRecord returns null.
 */
package jp.co.weltalin.android.ychiebukuro.common.util.abtest;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import jp.co.weltalin.android.mfn.ExperimentClient;
import jp.co.weltalin.android.mfn.Experiment;
import jp.co.weltalin.android.mfn.SubscribeCallback;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;

public class MfnSettings {

    private static final String MFN_INFEED = "mfn_8611";
    private static final String MFN_INFEED_VALUE_1 = "infeed_01";
    private static final String MFN_INFEED_DEFAULT_VALUE = "default";
    private static final String MFN_OVERLAY = "mfn_8615";
    private static final String MFN_OVERLAY_VALUE_1 = "ovl_01";
    private static final String MFN_OVERLAY_DEFAULT_VALUE = "ovl_ctrl";
    /**
     * This order sets both the preload order and the order of the pairs in buildQueryString.
     */
    private static final List<String> mfnIds = Arrays.asList(MFN_OVERLAY, MFN_INFEED);

    /**
     * Shared by all callers. Only getValue adds entries, and only on a miss, so a cached record is
     * never replaced in this class.
     */
    private static HashMap<String, Experiment> cache = new HashMap<>();

    public static Boolean isInfeed(Context context) {
        String value = getValue(context, MFN_INFEED);
        // getValue never returns null, because every path ends in a bucket id, a default or "", so
        // equals cannot throw here; "infeed_02" also counts as in-feed.
        return value.equals(MFN_INFEED_VALUE_1) || value.equals("infeed_02");
    }

    public static Boolean isInfeed02(Context context) {
        return getValue(context, MFN_INFEED).equals("infeed_02");
    }

    public static Boolean isOverlay(Context context) {
        return getValue(context, MFN_OVERLAY).equals(MFN_OVERLAY_VALUE_1);
    }

    private static String defaultValueFor(String experimentId) {
        switch (experimentId) {
            case MFN_INFEED:
                return MFN_INFEED_DEFAULT_VALUE;
            case MFN_OVERLAY:
                return MFN_OVERLAY_DEFAULT_VALUE;
            default:
                return "";

        }
    }

    public static void load(final Context context, final SubscribeCallback callback) {

        ExperimentClient.subscribe(context, mfnIds, list -> callback.onSubscribed(list));

        preload(context);
    }


    private static void preload(Context context) {
        for (String experimentId : mfnIds) {
            getValue(context, experimentId);
        }
    }

    public static String buildQueryString() {
        StringBuilder builder = new StringBuilder();
        for (String experimentId : mfnIds) {
            Experiment record = cache.get(experimentId);
            // ステータス 202 / 204 のものは含めない
            if (record != null && !(Objects.equals(record.getStatus(), "202") || Objects.equals(record.getStatus(), "204"))) {
                // A null bucket still emits the pair with an empty value. With both records cached
                // and buckets "ovl_01" and "infeed_01", the result is
                // "mfn_8615=ovl_01&mfn_8611=infeed_01" when each record's id matches its key.
                String bucket = record.getBucketId() == null ? "" : record.getBucketId();
                if (!builder.toString().isEmpty()) {
                    builder.append("&");
                }
                builder.append(record.getExperimentId());
                builder.append("=");
                builder.append(bucket);
            }

        }
        return builder.toString();
    }

    public static Experiment getRecord(String experimentId) {
        return cache.get(experimentId);
    }

    public static String getValue(final Context context, String experimentId) {
        Experiment record = cache.get(experimentId);
        if (record != null) {
            return resolveValue(record);
        } else {
            Experiment newRecord = null;
            try {
                newRecord = ExperimentClient.getExperiment(context, experimentId).fetch();
            } catch (IllegalStateException e) {
                // A failed fetch yields "" rather than the experiment default, and nothing is
                // cached, so the next call fetches again.
                DebugLog.logThrowable(e);
                return "";
            }
            if (newRecord == null) {
                // A null record also yields the default and is not cached.
                return defaultValueFor(experimentId);
            }
            cache.put(experimentId, newRecord);
            return resolveValue(newRecord);
        }
    }

    private static String resolveValue(Experiment record) {
        String resolvedValue = record.getBucketId();
        if (resolvedValue != null) {
            return resolvedValue;
        }
        // Falls back by the record's own id, getExperimentId().
        return defaultValueFor(record.getExperimentId());
    }

    public static void init() {
    }
}
