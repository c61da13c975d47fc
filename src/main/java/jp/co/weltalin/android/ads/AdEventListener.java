package jp.co.weltalin.android.ads;

import androidx.annotation.NonNull;

import jp.co.weltalin.android.ads.sharedlib.response.ErrorInfo;

/**
 * SDKから起こった各種イベントを通知するコールバックです.
 */
public interface AdEventListener {

    /**
     * 広告のリクエストに成功したことを通知します.
     */
    public void onAdReady();

    /**
     * 広告のリクエストに失敗したことを通知します.
     *
     * @param errorInfo エラー情報
     */
    public void onAdError(@NonNull ErrorInfo errorInfo);

}
