/*
 * Two callbacks that an implementer receives as the ad's visibility changes.
 */
package jp.co.weltalin.android.ads.sharedlib.util;

/**
 * The ad has come into view, or gone out of it. This interface imposes no call order between the two.
 */
public interface ViewabilityListener {
    void onViewOut();
    void onViewIn();
}
