/*
 * Public client for native ads whose every override passes its arguments unchanged to
 * BaseAdClient, so request, buffering and listener behaviour live in that base class. Going by the
 * base methods, requestAd loads data for the configured ad unit, hasNextAd reports whether an ad
 * is ready, and fetchNextAd hands out YJNativeAdData one at a time. That YJNativeAdData is the
 * type MeasurementHelper takes to start and finish viewability measurement.
 */
package jp.co.weltalin.android.ads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.weltalin.android.ads.nativead.YJNativeAdData;

/**
 * ネイティブ広告の取得を行うためのクラスです.
 */
public class NativeAdView extends jp.co.weltalin.android.ads.banner.BaseAdClient {
    /**
     * アドユニットIDを設定して{@link NativeAdView}を生成します。
     *
     * @param context アプリケーションコンテキスト
     * @param adUnitID アドユニットID
     */
    public NativeAdView(@NonNull Context context, @NonNull String adUnitID) {
        super(context, adUnitID);
    }

    /**
     * The argument is the Google Play services advertising ID info, forwarded unchanged to the
     * base loadAd.
     */
    @Override
    public void loadAd(@NonNull final com.google.android.gms.ads.identifier.AdvertisingIdClient.Info request){
        super.loadAd(request);
    }

    /**
     * アドユニットIDを戻します.
     */
    @Override
    public String getAdUnitId() {
        return super.getAdUnitId();
    }

    /**
     * 現在取得可能な広告情報があるかを判定します.
     *
     * @return 広告が有効か否か
     */
    @Override
    public boolean hasNextAd() {
        return super.hasNextAd();
    }

    /**
     * 設定したアドユニットIDの広告データを取得します.
     */
    @Override
    public void requestAd() {
        super.requestAd();
    }

    /**
     * 広告を一件ずつフェッチします.
     */
    @Override
    public synchronized YJNativeAdData fetchNextAd(){
        // synchronized on this instance adds its own lock on top of whatever the base does, so
        // concurrent fetches on one view run one at a time.
        return super.fetchNextAd();
    }

    /**
     * 広告を取得する際のアクセストークンを設定します.
     *
     * @param accessToken アクセストークン
     */
    @Override
    public void setAccessToken(@Nullable String accessToken) {
        super.setAccessToken(accessToken);
    }

    /**
     * バケットIDを設定します。
     *
     * @param bucketId バケットID
     */
    @Override
    public void setBucketId(@Nullable String bucketId) {
        super.setBucketId(bucketId);
    }

    /**
     * 設定済みのアクセストークンを破棄します.
     */
    @Override
    public void clearAccessToken() {
        super.clearAccessToken();
    }

    /**
     * リクエストをテストモード下で行うかを設定します.
     *
     * @param isDebug リクエストモードの設定
     */
    @Override
    public void setDebug(boolean isDebug) {
        super.setDebug(isDebug);
    }

    @Override
    public void setListener(AdEventListener listener){
        super.setListener(listener);
    }

}
