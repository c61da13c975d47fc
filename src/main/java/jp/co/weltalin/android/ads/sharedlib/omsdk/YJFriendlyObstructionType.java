/*
 * Four categories a caller picks from when marking an overlaying view.
 */
package jp.co.weltalin.android.ads.sharedlib.omsdk;

/**
 * Why a view over the ad does not count against its viewability.
 */
public enum YJFriendlyObstructionType {
    CLOSE_AD,
    VIDEO_CONTROLS,
    NOT_VISIBLE,
    OTHER
}
