/*
 * Holds the shared fallback string, null, that JsonUtil and UserAgent return when a value is
 * absent.
 */
package jp.co.weltalin.android.ads.sharedlib.util;

public final class Defaults {
    public static final String DEFAULT_STRING = null;
}
