package jp.co.weltalin.android.ychiebukuro.common.constants;

import jp.co.weltalin.android.abusesdk.AbusePredictor;

public final class AbuseThresholds {
    private AbuseThresholds() {}

    /**
     * Shared, immutable instances. The strict set is at or above the lenient one in every
     * position.
     */
    public static final AbusePredictor.Thresholds strictPredictor = new AbusePredictor.Thresholds(0.8, 0.6, 0.8);
    public static final AbusePredictor.Thresholds lenientPredictor = new AbusePredictor.Thresholds(0.5, 0.5, 0.5);
}
