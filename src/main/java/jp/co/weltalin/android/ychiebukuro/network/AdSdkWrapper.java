/*
 * Wraps one NativeAdView for a single ad unit and turns its callback-based loading into an RxJava
 * Single. Calls are expected in this order: optional setup through setEnabled and setSpaceId, then
 * loadAd, then isReady and getAdConfig each time an ad is needed. dispose only removes the token;
 * the SDK instance stays in use.
 */
package jp.co.weltalin.android.ychiebukuro.network;

import android.content.Context;

import androidx.annotation.NonNull;

import io.reactivex.Single;

import jp.co.weltalin.android.ads.AdEventListener;
import jp.co.weltalin.android.ads.NativeAdView;
import jp.co.weltalin.android.ads.nativead.YJNativeAdData;
import jp.co.weltalin.android.ads.sharedlib.response.ErrorInfo;
import jp.co.weltalin.android.ychiebukuro.network.exception.YJAdSdkException;

/**
 * The app's face of the ads SDK for the native ads between recommended questions: one ad unit,
 * loaded once with {@link #loadAd()}, then taken ad by ad with {@link #isReady()} and
 * {@link #getAdConfig()}. Taking an ad sends its impression beacons.
 */
public class AdSdkWrapper {

    /**
     * Made once per wrapper; every method works on this one SDK instance, so its listener and
     * token are shared by all calls.
     */
    private final NativeAdView adClient;

    public AdSdkWrapper(@NonNull Context context, @NonNull String adUnitId) {
        this.adClient = new NativeAdView(context, adUnitId);
    }

    /**
     * The SDK's test mode: true asks the ad server for test ads, false (what the app sets) for
     * real ones.
     */
    public void setEnabled(boolean testMode) {
        adClient.setDebug(testMode);
    }

    /**
     * The signed-in user's access token, which the ad request carries so the ads may be chosen for
     * the user.
     */
    public void setSpaceId(String accessToken) {
        adClient.setAccessToken(accessToken);
    }

    /**
     * Drops the access token set before: the ads are then asked for without a user.
     */
    public void dispose() {
        adClient.clearAccessToken();
    }

    /**
     * Asks the ad server for the unit's ads. Emits whether an ad can be taken; an SDK error
     * arrives as YJAdSdkException. The SDK calls back on the main thread.
     */
    public Single<Boolean> loadAd() {
        // Nothing is requested until someone subscribes, and each subscription sends a new
        // request.
        return Single.create(emitter -> {
            // Each subscription replaces the SDK's listener, so only the latest subscriber gets
            // the callbacks.
            adClient.setListener(new AdEventListener() {
                @Override
                public void onAdReady() {
                    // Success may carry false when the SDK reports ready but has no ad left to
                    // take.
                    emitter.onSuccess(adClient.hasNextAd());
                }

                @Override
                public void onAdError(@NonNull ErrorInfo errorInfo) {
                    emitter.onError(new YJAdSdkException(errorInfo));
                }
            });
            // The listener is installed before the request, so no callback can arrive without one.
            adClient.requestAd();
        });
    }

    public boolean isReady() {
        // Only checks; unlike getAdConfig, it does not take the ad.
        return adClient.hasNextAd();
    }

    /**
     * The next ad, or null when the SDK skips it (see BaseAdClient.fetchNextAd).
     */
    public YJNativeAdData getAdConfig() {
        return adClient.fetchNextAd();
    }
}
