/*
 * Static, class-synchronized entry points that tie native ad data to OM SDK viewability
 * measurement through OmSdkManager. The only state is the OM SDK session stored back on each
 * YJNativeAdData: startMeasurementWithReference either resumes a session already stored there or
 * registers a new one and schedules an impression 500 ms later on a Handler. The two shorter start
 * methods funnel into it, passing null for the obstructions or the custom reference ID.
 * finishMeasurement walks a list of ad data, clears each entry's view links and finishes each
 * session, reporting overall success. Because every method is static synchronized, calls from
 * different threads run one at a time.
 */
package jp.co.weltalin.android.ads;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import java.util.List;

import jp.co.weltalin.android.ads.nativead.YJNativeAdData;
import jp.co.weltalin.android.ads.sharedlib.omsdk.FriendlyObstruction;
import jp.co.weltalin.android.ads.sharedlib.omsdk.OmSdkManager;
import jp.co.weltalin.android.ads.sharedlib.util.Logger;
import jp.co.weltalin.android.ads.sharedlib.util.TextMasker;

/**
 * Native 広告のViewability計測を担うヘルパークラスです。
 */
public final class MeasurementHelper {

    /**
     * OM SDKを有効化します.
     *
     * @param context コンテキスト
     * @return 有効化が成功したか否か
     */
    public static synchronized boolean activate(@NonNull Context context) {
        // The result is only logged and returned; nothing is remembered here, so each call reaches
        // OmSdkManager.activate again.
        boolean result = OmSdkManager.activate(context);

        if (result) {
            Logger.logDebug("OM SDK activation success.");
        } else {
            Logger.logError("OM SDK activation failed.");
        }

        return result;
    }

    /**
     * friendlyObstructionsを指定せずに広告の表示開始をSDKに通知します.
     */
    public static synchronized boolean startMeasurement(@NonNull YJNativeAdData nativeAdData,
                                                        @NonNull View adView) {
        // The cast makes null the whole varargs array rather than an array holding one null
        // element.
        return startMeasurementWithVerification(nativeAdData, adView, (FriendlyObstruction[]) null);
    }

    /**
     * 広告の表示開始をSDKに通知します.
     *
     * <p>OM SDKのAdSessionとViewの紐付けを行います.
     *
     * @param nativeAdData 広告情報
     * @param adView 広告を描画しているView
     * @return OMSDKジョブの結果
     */
    public static synchronized boolean startMeasurementWithVerification(
            @NonNull YJNativeAdData nativeAdData,
            @NonNull View adView,
            @Size(min = 1) FriendlyObstruction... friendlyObstructions) {
        // A null customRefId is what distinguishes this variant from
        // startMeasurementWithReference.
        return startMeasurementWithReference(nativeAdData, adView, null, friendlyObstructions);
    }

    /**
     * 広告の表示開始をSDKに通知します.
     *
     * <p>OM SDKのAdSessionとViewの紐付けを行います.
     * AdSessionが既にある場合は計測を再開し、ない場合はAdSessionを生成して
     * 500ミリ秒後にインプレッションを送信します.
     *
     * @param nativeAdData 広告情報
     * @param adView 広告を描画しているView
     * @param customRefId カスタムリファレンスID
     * @return OMSDKジョブの結果
     */
    public static synchronized boolean startMeasurementWithReference(
            @NonNull final YJNativeAdData nativeAdData,
            @NonNull final View adView,
            @Nullable String customRefId,
            @Size(min = 1) FriendlyObstruction... friendlyObstructions) {

        // Runtime check despite @NonNull, since the annotation is not enforced; returns false
        // before any ad fields are read.
        if (nativeAdData == null || adView == null) {
            Logger.logError("Fail to startMeasurement due to null YJNativeAdData or null target view.");
            return false;
        }

        // Video is decided only by non-empty VAST XML; both null and "" count as a static ad.
        final boolean isVideo = !TextUtils.isEmpty(nativeAdData.getVastXml());

        if (isVideo) {
            Logger.logDebug("StartMeasurement with video content,Ad UnitId:"
                    + nativeAdData.getAdUnitId() + ",Ad Title:" + nativeAdData.getTitle() + ".");
        } else {
            Logger.logDebug("StartMeasurement with static ad content,Ad UnitId:"
                    + nativeAdData.getAdUnitId() + ",Ad Title:" + nativeAdData.getTitle() + ".");
        }

        // A stored session means an earlier start succeeded, so measurement resumes on it instead
        // of creating a second one; the vendor and script checks below are skipped on this path.
        if (nativeAdData.getOmidAdSession() != null) {

            if (isVideo) {
                // For video the current view and obstructions are stored again on the ad data,
                // replacing any from an earlier start; finishMeasurement clears them later.
                nativeAdData.setAdView(adView);
                nativeAdData.addFriendlyObstruction(friendlyObstructions);
            }

            // The return value is the resume result; no impression is scheduled here, so only the
            // first successful start for an ad sends one.
            if (OmSdkManager.resumeMeasurement(
                    nativeAdData.getOmidAdSession(),
                    adView,
                    friendlyObstructions)) {
                Logger.logDebug("ResumeMeasurement success"
                        + ",Ad UnitId:" + nativeAdData.getAdUnitId()
                        + ",Ad Title:" + nativeAdData.getTitle() + ".");
                return true;
            } else {
                // Failure logs mask the ad unit ID through TextMasker, while the success log above
                // prints it unmasked.
                Logger.logError("ResumeMeasurement failed"
                        + ",Ad UnitId:" + TextMasker.maskText(nativeAdData.getAdUnitId())
                        + ",Ad Title:" + nativeAdData.getTitle() + ".");
                return false;
            }

        }

        // An ad with no viewability vendor string returns false here, logged at info level rather
        // than as an error.
        if (!hasVerificationScript(nativeAdData, "starting a measurement")) {
            return false;
        }

        // Both a vendor and a non-empty script list are needed; either missing returns false
        // before any view state is stored on the ad data.
        if (nativeAdData.getVerificationScripts() == null || nativeAdData.getVerificationScripts()
                .isEmpty()) {
            Logger.logError("Fail to startMeasurement due to null or empty VerificationScript"
                    + ",Ad UnitId:" + TextMasker.maskText(nativeAdData.getAdUnitId())
                    + ",Ad Title:" + nativeAdData.getTitle() + ".");
            return false;
        }

        // View links are stored only for video ads, and only once the checks above have passed.
        if (isVideo) {
            nativeAdData.setAdView(adView);
            nativeAdData.addFriendlyObstruction(friendlyObstructions);
        }

        // The result is stored even when null; on this path the session was already null, so a
        // failed registration leaves the ad data unchanged and a later start tries registering
        // again.
        nativeAdData.setOmidAdSession(
                OmSdkManager.registerView(
                        adView,
                        false,
                        isVideo,
                        "8.9.1",
                        nativeAdData.getVerificationScripts(),
                        customRefId,
                        null,
                        nativeAdData.getViewabilityVendor(),
                        friendlyObstructions
                )
        );

        if (nativeAdData.getOmidAdSession() != null) {
            // A Handler built without a Looper binds to the calling thread's Looper, so this
            // method must be called on a thread that has one, such as the main thread, or the
            // constructor throws.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The session is read again when the task runs 500 ms later; the
                            // outcome is only logged, because the method has already returned
                            // true.
                            if (OmSdkManager
                                .sendImpression(nativeAdData.getOmidAdSession(), isVideo)) {
                                Logger.logDebug("OM SDK Impression success"
                                    + ",Ad UnitId:" + nativeAdData.getAdUnitId()
                                    + ",Ad Title:" + nativeAdData.getTitle() + ".");
                            } else {
                                Logger.logError("OM SDK Impression failed"
                                    + ",Ad UnitId:" + TextMasker.maskText(nativeAdData.getAdUnitId())
                                    + ",Ad Title:" + nativeAdData.getTitle() + ".");
                            }
                        }
                    },
                    500
            );

            // True means the view was registered and the impression scheduled, not that the
            // impression was sent.
            return true;

        } else {
            Logger.logError("OM SDK registerView failed"
                    + ",Ad UnitId:" + TextMasker.maskText(nativeAdData.getAdUnitId())
                    + ",Ad Title:" + nativeAdData.getTitle() + ".");
            return false;
        }


    }

    /**
     * True exactly when the ad has a non-empty viewability vendor; methodName is used only in the
     * log text.
     */
    private static synchronized boolean hasVerificationScript(
            @NonNull YJNativeAdData nativeAdData, String methodName) {
        if (TextUtils.isEmpty(nativeAdData.getViewabilityVendor())) {
            Logger.logInfo("Fail to execute " + methodName
                + " due to the null or empty OM SDK JS"
                + ",Ad UnitId:" + TextMasker.maskText(nativeAdData.getAdUnitId())
                + ",Ad Title:" + nativeAdData.getTitle() + ".");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 広告の表示終了をSDKに通知します.
     *
     * <p>OM SDKのAdSessionとViewの紐付け解除を行います.
     *
     * @param nativeAdDataList 広告情報
     * @return 全ての広告で計測終了に成功したか否か
     */
    public static synchronized boolean finishMeasurement(
            @NonNull List<YJNativeAdData> nativeAdDataList) {
        // A null list and an empty list both return false with nothing done.
        if (nativeAdDataList == null) {
            Logger.logError("Fail to finishMeasurement due to null nativeAdDataList.");
            return false;
        }
        if (nativeAdDataList.isEmpty()) {
            Logger.logError("Fail to finishMeasurement due to empty nativeAdDataList.");
            return false;
        }

        // error is set wherever hasSession is cleared, so the final result in effect depends on
        // error alone.
        boolean hasSession = true;
        boolean error = false;
        // The loop continues past every failure, so each remaining entry is still finished.
        for (int i = 0; i < nativeAdDataList.size(); i++) {
            // Wrong data.
            if (nativeAdDataList.get(i) == null) {
                error = true;
                hasSession = false;
                Logger.logError("FinishMeasurement skipped due to null NativeAdData"
                        + ",index:[" + i + "].");
                continue;
            }

            // Every non-null entry loses its view and obstructions before the vendor and session
            // checks, so even skipped or failing entries are unlinked.
            nativeAdDataList.get(i).setAdView(null);
            nativeAdDataList.get(i).addFriendlyObstruction(null);

            // Ads without OM SDK JS are skipped.
            if (TextUtils.isEmpty(nativeAdDataList.get(i).getViewabilityVendor())) {
                Logger.logInfo("FinishMeasurement skipped due to null or empty OM SDK JS"
                        + ",Ad UnitId:" + TextMasker.maskText(nativeAdDataList.get(i).getAdUnitId())
                        + ",Ad Title:" + nativeAdDataList.get(i).getTitle() + ".");
                continue;
            }

            // Data without session is failed.
            if (nativeAdDataList.get(i).getOmidAdSession() == null) {
                error = true;
                hasSession = false;
                Logger.logError("FinishMeasurement skipped due to null OmsdkSession"
                        + ",index:[" + i + "]"
                        + ",Ad UnitId:" + TextMasker
                        .maskText(nativeAdDataList.get(i).getAdUnitId())
                        + ",Ad Title:" + nativeAdDataList.get(i).getTitle() + ".");
                continue;
            }

            // Failed to finish.
            if (!OmSdkManager.finishMeasurement(nativeAdDataList.get(i).getOmidAdSession())) {
                error = true;
                Logger.logError("FinishMeasurement failed"
                        + ",index:[" + i + "]"
                        + ",Ad UnitId:" + TextMasker.maskText(
                        nativeAdDataList.get(i).getAdUnitId())
                        + ",Ad Title:" + nativeAdDataList.get(i).getTitle() + ".");
                continue;
            }

            // Successfully finished.
        }

        // One failed entry anywhere makes the whole call return false, even though the others were
        // still finished.
        if (error || !hasSession) {
            return false;
        }

        Logger.logDebug("FinishMeasurement<List> success.");

        return true;
    }

}
