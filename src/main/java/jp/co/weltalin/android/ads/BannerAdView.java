/*
 * Public banner view type whose every override passes its arguments unchanged to BaseBannerAdView
 * and returns the base result as is. All behaviour, stored state and call-order rules therefore
 * live in that base class, and this class only fixes the public surface and its documentation. The
 * setters cover the ad unit ID, token, bucket ID, endpoint, debug mode and listener, and requestAd
 * is the call that uses them. startMeasurement and finishMeasurement bracket OM SDK measurement of
 * the view.
 */
package jp.co.weltalin.android.ads;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import jp.co.weltalin.android.ads.sharedlib.omsdk.FriendlyObstruction;

/**
 * バナー広告の表示を行うためのクラスです.
 */
public class BannerAdView extends jp.co.weltalin.android.ads.banner.BaseBannerAdView {
    /**
     * アドユニットIDを設定して{@link BannerAdView}を生成します。
     *
     * @param context アプリケーションコンテキスト
     * @param adUnitID アドユニットID
     */
    public BannerAdView(@NonNull Context context, @NonNull String adUnitID) {
        // Context and ad unit ID go straight to the base constructor; setAdUnitId can replace the
        // ID afterwards.
        super(context, adUnitID);
    }

    /**
     * 設定済みのアクセストークンを破棄します.
     */
    @Override
    public void clearAccessToken() {
        super.clearAccessToken();
    }

    /**
     * 内部データをリセットします.
     */
    @Override
    public void reset() {
        super.reset();
    }

    /**
     * 広告の表示を終了したことをSDKに通知します.
     *
     * <p>OM SDKのAdSessionとViewの紐付け解除を行います.
     *
     * @return OMSDKジョブの結果
     */
    @Override
    @SuppressLint("RestrictedApi")
    public boolean finishMeasurement() {
        // Counterpart of startMeasurement; the boolean is the base class result passed through
        // without change.
        return super.finishMeasurement();
    }

    /**
     * 広告を取得します。
     */
    @Override
    public void requestAd() {
        super.requestAd();
    }

    /**
     * アクセストークンを戻します.
     *
     * @return アクセストークン
     */
    @Override
    @SuppressLint("RestrictedApi")
    public String getAccessToken() {
        return super.getAccessToken();
    }

    /**
     * アドユニットIDを戻します.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public String getAdUnitId() {
        return super.getAdUnitId();
    }

    /**
     * バケットIDを戻します.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public String getBucketId() {
        return super.getBucketId();
    }

    /** setNeedWebViewResumeTimersの値を戻します.
     *
     * @return setNeedWebViewResumeTimersで設定された値
     */
    @Override
    public boolean getNeedWebViewResumeTimers() {
        // Reads back the flag given to setNeedWebViewResumeTimers; both calls delegate, so the
        // default before any set comes from the base class.
        return super.getNeedWebViewResumeTimers();
    }

    /**
     * リクエストエンドポイントを戻します.
     */
    @Override
    public String getTargetEndPoint() {
        return super.getTargetEndPoint();
    }

    /**
     * リクエストエンドポイントを戻します.
     */
    @Override
    @SuppressLint("RestrictedApi")
    @Deprecated
    public String getTargetEntryPoint() {
        // Deprecated counterpart of getTargetEndPoint with the same description; each calls its
        // own base method, so whether the two share one value is settled in the base class.
        return super.getTargetEntryPoint();
    }

    /**
     * 広告イベント用のコールバックを戻します.
     *
     * @return 広告イベント検知用のコールバック
     */
    @Override
    @SuppressLint("RestrictedApi")
    public AdBannerListener getYJAdBannerListener() {
        // Pairs with setYJAdBannerListener, which accepts null, so callers must be ready for a
        // null listener here.
        return super.getYJAdBannerListener();
    }

    /**
     * 広告を取得する際のアクセストークンを設定します.
     *
     * @param accessToken アクセストークン
     */
    @Override
    public void setAccessToken(@Nullable String accessToken) {
        // Null is accepted; clearAccessToken is the separate call for discarding a token already
        // set.
        super.setAccessToken(accessToken);
    }

    /**
     * アドユニットIDを設定します.
     *
     * @param adUnitID アドユニットID
     */
    @Override
    public void setAdUnitId(@NonNull String adUnitID) {
        super.setAdUnitId(adUnitID);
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
     * リクエストをテストモード下で行うかを設定します.
     *
     * @param isDebug リクエストモードの設定
     */
    @Override
    public void setDebug(boolean isDebug) {
        super.setDebug(isDebug);
    }

    /**
     * WebViewのタイマー再開が必要かを設定します。
     */
    @Override
    public void setNeedWebViewResumeTimers(boolean isResumeWebView) {
        super.setNeedWebViewResumeTimers(isResumeWebView);
    }

    /**
     * 背景を不透明にするかを設定します.
     */
    @Override
    public void setOpaqueBackground(boolean isOpaque) {
        super.setOpaqueBackground(isOpaque);
    }

    /**
     * エンドポイントを設定します.
     *
     * @param endPoint 設定するエンドポイント
     */
    @Override
    public void setTargetEndPoint(@NonNull String endPoint) {
        super.setTargetEndPoint(endPoint);
    }

    /**
     * エンドポイントを設定します.
     *
     * @param endPoint 設定するエンドポイント
     */
    @Override
    @Deprecated
    @SuppressLint("RestrictedApi")
    public void setTargetEntryPoint(@NonNull  String endPoint) {
        // Deprecated twin of setTargetEndPoint; new code should use setTargetEndPoint, whose
        // getter is not deprecated.
        super.setTargetEntryPoint(endPoint);
    }

    /**
     * 広告イベント用のコールバックを設定します。
     *
     * @param listener コールバック
     */
    @Override
    public void setYJAdBannerListener(@Nullable AdBannerListener listener) {
        super.setYJAdBannerListener(listener);
    }

    /**
     * 広告が表示されていることをSDKに通知します.
     *
     * <p>OM SDKのAdSessionとViewの紐付けを行います.
     *
     * @param friendlyObstructions 計測から除外するViewの情報
     * @return OMSDKジョブの結果
     */
    @Override
    @SuppressLint("RestrictedApi")
    public boolean startMeasurement(@Nullable @Size(min = 1) FriendlyObstruction... friendlyObstructions) {
        // The varargs array is forwarded as a single array, not re-spread; with @Nullable and
        // @Size(min = 1) together, callers pass either no array at all or one holding at least one
        // obstruction.
        return super.startMeasurement(friendlyObstructions);
    }

}
