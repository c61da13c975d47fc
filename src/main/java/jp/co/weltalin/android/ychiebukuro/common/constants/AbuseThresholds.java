/*
 * Holds two shared AbusePredictor.AbuseThresholds presets built from three numbers each:
 * strictPredictor uses 0.8, 0.6 and 0.8, and lenientPredictor uses 0.5 for all three.
 */
package jp.co.weltalin.android.ychiebukuro.common.constants;

import jp.co.weltalin.android.abusesdk.AbusePredictor;

public final class AbuseThresholds {
    private AbuseThresholds() {}

    public static final AbusePredictor.AbuseThresholds strictPredictor = new AbusePredictor.AbuseThresholds(0.8, 0.6, 0.8);
    public static final AbusePredictor.AbuseThresholds lenientPredictor = new AbusePredictor.AbuseThresholds(0.5, 0.5, 0.5);
}
