package jp.co.weltalin.android.ads.sharedlib.util;

/**
 * This interface imposes no call order between start and stop.
 */
public interface Lifecycle2 {
    void start();
    void stop();
}
