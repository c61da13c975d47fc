/*
 * Requests native in-feed ads for one ad unit, checks the response and hands the parsed ads out
 * one at a time, sending tracking beacons along the way. loadAd checks the INTERNET permission and
 * the unit ID, then builds a RequestCallback and dispatches the request; if the screen is locked
 * it retries once after 50 ms. On success the callback checks the ad type, images and survey data,
 * then stores static session values (appInfo, appId, sdkInfo) shared by every instance. It then
 * builds adIterator, sends the response-level impression beacons and notifies the listener.
 * Callers then pair hasNextAd with fetchNextAd, which sends each ad's impression beacons with
 * headers built from those static values. Every failure goes to notifyError and every listener
 * callback is posted to the main thread.
 */
package jp.co.weltalin.android.ads.banner;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.ads.AdEventListener;
import jp.co.weltalin.android.ads.nativead.AdCreative;
import jp.co.weltalin.android.ads.nativead.AdImages;
import jp.co.weltalin.android.ads.nativead.YJNativeAdData;
import jp.co.weltalin.android.ads.parser.NativeAdParser;
import jp.co.weltalin.android.ads.sharedlib.adrequest.AdRequestDispatcher;
import jp.co.weltalin.android.ads.sharedlib.adrequest.AdResponse;
import jp.co.weltalin.android.ads.sharedlib.adrequest.RequestCallback;
import jp.co.weltalin.android.ads.sharedlib.network.BeaconSender;
import jp.co.weltalin.android.ads.sharedlib.network.RequestHeaders;
import jp.co.weltalin.android.ads.sharedlib.omsdk.OmSdkJsLoader;
import jp.co.weltalin.android.ads.sharedlib.response.ErrorInfo;
import jp.co.weltalin.android.ads.sharedlib.response.StringPair;
import jp.co.weltalin.android.ads.sharedlib.response.ValueHolder;
import jp.co.weltalin.android.ads.sharedlib.latency.EventTracker;
import jp.co.weltalin.android.ads.sharedlib.util.Defaults;
import jp.co.weltalin.android.ads.sharedlib.util.Logger;
import jp.co.weltalin.android.ads.sharedlib.util.PermissionUtil;
import jp.co.weltalin.android.ads.sharedlib.util.ThreadUtil;
import jp.co.weltalin.android.ads.sharedlib.storage.PreferenceUtil;
import jp.co.weltalin.android.ads.sharedlib.storage.VideoHistoryStore;

public abstract class BaseAdClient {
    /**
     * isSupportedAdType matches these with case-sensitive equals, so only the exact string
     * "native_infeed" passes.
     */
    private static final String[] SUPPORTED_AD_TYPES = {"native_infeed"};
    /**
     * These three statics are shared across all instances; they are written by the synchronized
     * setters only after a load passes every check, and are put into every beacon's headers.
     */
    protected static ValueHolder appInfo;
    protected static String appId;
    protected static StringPair sdkInfo;
    protected Context context = null;
    protected String adUnitId = null;
    protected String accessToken = null;
    protected String bucketId = null;
    protected boolean debug = false;
    protected String extraParam = null;
    protected AdEventListener listener = null;
    protected Map<String, String> requestParams = null;
    /**
     * adList is replaced as soon as a response parses, while adIterator below is reassigned only
     * after every later check passes.
     */
    protected List<YJNativeAdData> adList = null;
    protected Iterator<YJNativeAdData> adIterator = null;
    protected String omSdkJs = null;
    /**
     * Passed as is to AdRequestDispatcher.dispatch; nothing in this class changes it.
     */
    private int requestFlag = -1;
    /**
     * Read only by isScreenLocked, which treats null as unlocked.
     */
    private KeyguardManager keyguardManager;
    private EventTracker statsLogger;

    /**
     * Hook with a no-op default; it receives the response ad type after all checks pass and before
     * the static session values are updated.
     */
    protected void onAdSent(String adType) {
    }

    protected BaseAdClient(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
        // "keyguard" is the value of Context.KEYGUARD_SERVICE.
        this.keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
        this.statsLogger = new EventTracker(context, adUnitId);
    }

    /**
     * Null or empty input returns false before the array is scanned.
     */
    protected static boolean isSupportedAdType(String adType) {
        if (TextUtils.isEmpty(adType)) {
            return false;
        }
        for (String s : SUPPORTED_AD_TYPES) {
            if (adType.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * False before any successful load, because adIterator is still null.
     */
    protected boolean hasNextAd() {
        Iterator<YJNativeAdData> it = this.adIterator;
        return it != null && it.hasNext();
    }

    protected void requestAd() {
        // Requests with no advertising ID info; the null is passed through to the dispatcher.
        loadAd((com.google.android.gms.ads.identifier.AdvertisingIdClient.Info) null);
    }

    protected void notifyAdLoaded() {
        // The early check skips posting a runnable when nobody listens; the listener is read again
        // on the main thread because setListener may clear it before the runnable runs.
        if (this.listener == null) {
            return;
        }
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdEventListener currentListener = BaseAdClient.this.listener;
                if (currentListener != null) {
                    currentListener.onAdReady();
                }
            }
        });
    }

    /**
     * Callers should check hasNextAd first: on an exhausted iterator, it.next() throws
     * NoSuchElementException instead of returning null.
     */
    protected YJNativeAdData fetchNextAd() {
        Iterator<YJNativeAdData> it = this.adIterator;
        if (it != null) {
            YJNativeAdData adData = it.next();
            String imsUrl = adData.getImpsUrl();
            // The imps_url beacon goes first, then every non-empty entry of getImpressionUrls();
            // null and empty imps_url are only logged differently.
            if (!TextUtils.isEmpty(imsUrl)) {
                RequestHeaders headers = new RequestHeaders(imsUrl, "YJAd-ANDROID", "8.9.1");
                headers.updateFromSession(appInfo, appId, sdkInfo);
                Map<String, String> headersMap = headers.getHeaders();
                BeaconSender.sendBeacon(this.context, imsUrl, headersMap, false);
            } else if (imsUrl == null) {
                Logger.logDebug("imps_url does not exist");
            } else {
                Logger.logDebug("imps_url is an empty string");
            }
            List<String> impressionUrls = adData.getImpressionUrls();
            if (impressionUrls != null && !impressionUrls.isEmpty()) {
                for (String str : impressionUrls) {
                    if (!TextUtils.isEmpty(str)) {
                        RequestHeaders headers2 = new RequestHeaders(str, "YJAd-ANDROID", "8.9.1");
                        headers2.updateFromSession(appInfo, appId, sdkInfo);
                        Map<String, String> headersMap2 = headers2.getHeaders();
                        BeaconSender.sendBeacon(this.context, str, headersMap2, false);
                    }
                }
            }
            // Impression beacons for this ad have already been sent and the iterator has moved
            // past it. A null return here can also mean a skipped ad, not only an exhausted list:
            // a positioned ad with no landing-page URL is dropped unless its template code is exactly
            // "randf_carousel".
            if (!TextUtils.isEmpty(adData.getPosition()) && TextUtils.isEmpty(adData.getLpUrl()) && !"randf_carousel".equals(adData.getTemplateCode())) {
                return null;
            }
            return adData;
        }
        return null;
    }

    protected static synchronized void setAppId(String appId2) {
        appId = appId2;
    }

    /**
     * Markers 3 and 0 open here; 2 and 3 close and the report is sent only on the full success
     * path, so early failures never send it.
     */
    protected synchronized void loadAd(final com.google.android.gms.ads.identifier.AdvertisingIdClient.Info parentalConsentGiven) {
        Logger.logDebug("[ START AD REQUEST ]");
        this.statsLogger.markStart(3);
        this.statsLogger.markStart(0);
        // Error 101, sent before any network work; the markers opened above stay open.
        if (!PermissionUtil.hasInternetPermission(this.context)) {
            Logger.logWarning("Missing permission: INTERNET");
            notifyError(new ErrorInfo(101, "Missing permission: INTERNET"));
            return;
        }
        final String unitId = getAdUnitId();
        // A subclass overriding getAdUnitId can make this null, giving error 102.
        if (unitId == null) {
            Logger.logWarning("Ad unit ID is null");
            notifyError(new ErrorInfo(102, "Ad unit ID is null"));
            return;
        }
        final RequestCallback listener = new RequestCallback() {
            @Override
            public void onStart() {
                BaseAdClient.this.statsLogger.markEnd(1);
                BaseAdClient.this.statsLogger.markStart(2);
            }

            @Override
            public void onError(int responseStatusCode, int errorType, String errorMessage) {
                String errorMessage2;
                int errorCode;
                if (responseStatusCode != 200) {
                    if (responseStatusCode != 401) {
                        if (responseStatusCode != 500) {
                            errorCode = 112;
                            errorMessage2 = errorMessage;
                        } else {
                            errorCode = 111;
                            errorMessage2 = errorMessage + " because of ad server system error.";
                        }
                    } else {
                        errorCode = 108;
                        errorMessage2 = errorMessage + " because of AccessToken authentication error.";
                    }
                } else {
                    errorCode = 110;
                    errorMessage2 = errorMessage;
                }
                BaseAdClient.this.notifyError(new ErrorInfo(errorCode, errorMessage2));
            }

            @Override
            public void onFinish() {
                BaseAdClient.this.statsLogger.markEnd(0);
                BaseAdClient.this.statsLogger.markStart(1);
            }

            @Override
            public void onSuccess(AdResponse response) {
                // If loading fails, omSdkJs keeps its earlier value, which is null before any
                // successful load, and that value is still attached to every ad below.
                if (!TextUtils.isEmpty(response.getOmsdkJs())) {
                    OmSdkJsLoader loader = new OmSdkJsLoader(BaseAdClient.this.context);
                    if (loader.loadJs(response.getOmsdkJs())) {
                        BaseAdClient.this.omSdkJs = loader.getJsContent();
                        Logger.logDebug("Request for OM SDK JS completed.");
                    } else {
                        Logger.logError("Request for OM SDK JS failed.");
                    }
                }
                String adType = response.getAdType();
                // A null or unknown ad type stops the load with error 103; the message prints
                // "null" for a missing type.
                if (!BaseAdClient.isSupportedAdType(adType)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("YJNativeAdClient does not support this AdType : ");
                    sb.append(adType == null ? "null" : adType);
                    String errorMessage = sb.toString();
                    Logger.logWarning(errorMessage);
                    BaseAdClient.this.notifyError(new ErrorInfo(103, errorMessage));
                    return;
                }
                BaseAdClient.this.adList = NativeAdParser.parseNativeAds(response);
                // A null from the parser means error 104; adList is left null, but adIterator is
                // not touched.
                if (BaseAdClient.this.adList == null) {
                    Logger.logWarning("Failed to parse AD JSON");
                    BaseAdClient.this.notifyError(new ErrorInfo(104, "Failed to parse AD JSON"));
                    return;
                }
                // Ads without a position need the icon, positioned ads need both PR images
                AdImages images2 = new AdImages();
                boolean hasIconNoAd = false;
                boolean hasPrIconsNoAd = false;
                // One flag records whether any ad lacks a position and the other whether any ad
                // has one; every ad gets the same AdImages instance.
                for (YJNativeAdData ad : BaseAdClient.this.adList) {
                    if (TextUtils.isEmpty(ad.getPosition())) {
                        hasIconNoAd = true;
                    } else {
                        hasPrIconsNoAd = true;
                    }
                    ad.setImages(images2);
                    ad.setViewabilityVendor(BaseAdClient.this.omSdkJs);
                }
                // The icon check runs first, so a response mixing both kinds of ad reports the
                // icon failure; both failures use code 105.
                if (hasIconNoAd && images2.getIcon() == null) {
                    Logger.logWarning("Failed to create iIcon");
                    BaseAdClient.this.notifyError(new ErrorInfo(105, "Failed to create iIcon"));
                    return;
                } else if (hasPrIconsNoAd && (images2.getAdChoicesIcon() == null || images2.getPrivacyIcon() == null)) {
                    Logger.logWarning("Failed to create PRImage");
                    BaseAdClient.this.notifyError(new ErrorInfo(105, "Failed to create PRImage"));
                    return;
                } else {
                    for (YJNativeAdData ad2 : BaseAdClient.this.adList) {
                        // Only the survey design is checked: both thumbnails must exist (else
                        // 105), then isValidSurveyData must pass (else 107); the first failing ad
                        // stops the whole load.
                        if ("randf_survey_001".equals(ad2.getDesignCode())) {
                            AdCreative creative = ad2.getCreative();
                            if (creative.getThumbnail() != null && creative.getLargeThumbnail() != null) {
                                if (!BaseAdClient.this.isValidSurveyData(ad2)) {
                                    BaseAdClient.this.notifyError(new ErrorInfo(107, "InBannerSurveyData is null"));
                                    return;
                                }
                            } else {
                                Logger.logWarning("Failed to create CheckImage or rightArrowImage");
                                BaseAdClient.this.notifyError(new ErrorInfo(105, "Failed to create CheckImage or rightArrowImage"));
                                return;
                            }
                        }
                    }
                    BaseAdClient.this.onAdSent(response.getAdType());
                    // These static writes take effect for beacons from every instance, including
                    // ads still being fetched from another client.
                    BaseAdClient.setAppInfo(response.getBc2Value());
                    BaseAdClient.setAppId(response.getAdInfo());
                    BaseAdClient.setSdkInfo(response.getTrackingTc(), response.getTrackingYc());
                    // From here hasNextAd and fetchNextAd walk the newly accepted list from its
                    // first ad.
                    BaseAdClient.this.adIterator = BaseAdClient.this.adList.iterator();
                    // The first ad carrying VAST XML decides the ad unit ID used for setup
                    boolean hasVastVideo = false;
                    String videoAdUnitId = Defaults.DEFAULT_STRING;
                    // The loop breaks at the first ad with non-empty VAST XML, so later video ads
                    // never affect the unit ID.
                    for (YJNativeAdData ad3 : BaseAdClient.this.adList) {
                        if (!TextUtils.isEmpty(ad3.getVastXml())) {
                            videoAdUnitId = ad3.getAdUnitId();
                            hasVastVideo = true;
                            break;
                        }
                    }
                    if (hasVastVideo) {
                        // Error 106 stops the load before the stored video state is reset, and
                        // before the beacons, listener notification and report.
                        if (TextUtils.isEmpty(videoAdUnitId)) {
                            Logger.logWarning("Ad unit ID returned by ad server is null");
                            BaseAdClient.this.notifyError(new ErrorInfo(106, "Ad unit ID returned by ad server is null"));
                            return;
                        }
                        BaseAdClient baseAdClient = BaseAdClient.this;
                        baseAdClient.initSdk(baseAdClient.context, videoAdUnitId);
                    }
                    // The boolean result is ignored; a null list simply sends nothing.
                    BaseAdClient.this.sendImpressionUrls(response.getMimps());
                    // The listener is notified before the latency report is sent, and the report
                    // includes data from the response.
                    BaseAdClient.this.notifyAdLoaded();
                    BaseAdClient.this.statsLogger.handleResponse(response);
                    BaseAdClient.this.statsLogger.markEnd(2);
                    BaseAdClient.this.statsLogger.markEnd(3);
                    BaseAdClient.this.statsLogger.sendReport();
                }
            }
        };
        // Only a locked screen delays the request; otherwise it is dispatched at once on the
        // calling thread.
        if (!isScreenLocked()) {
            AdRequestDispatcher.dispatch(this.context, unitId, this.accessToken, this.bucketId, "8.9.1", parentalConsentGiven, this.debug, this.requestFlag, listener, this.extraParam, this.requestParams);
        } else {
            // Retry shortly after; give up if the screen is still locked
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (BaseAdClient.this.isScreenLocked()) {
                        String errorMessage = "Screen is locking.";
                        Logger.logWarning(errorMessage);
                        BaseAdClient.this.notifyError(new ErrorInfo(113, errorMessage));
                        return;
                    }
                    AdRequestDispatcher.dispatch(BaseAdClient.this.context, unitId, BaseAdClient.this.accessToken, BaseAdClient.this.bucketId, "8.9.1", parentalConsentGiven, BaseAdClient.this.debug, BaseAdClient.this.requestFlag, listener, BaseAdClient.this.extraParam, BaseAdClient.this.requestParams);
                }
            }, 50L);
        }
    }

    protected String getAdUnitId() {
        return this.adUnitId;
    }

    protected void setBucketId(String bucketId) {
        this.bucketId = bucketId;
        Logger.logDebug("Set BucketID: " + bucketId);
    }

    protected static synchronized void setAppInfo(String appInfo2) {
        appInfo = new ValueHolder(appInfo2);
    }

    /**
     * Uses inKeyguardRestrictedInputMode, so a missing KeyguardManager counts as unlocked.
     */
    protected boolean isScreenLocked() {
        KeyguardManager keyguardManager = this.keyguardManager;
        return keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * The listener is checked twice, as in notifyAdLoaded, so an error posted after the listener
     * is cleared is dropped.
     */
    protected void notifyError(final ErrorInfo errInfo) {
        if (this.listener == null) {
            return;
        }
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdEventListener currentListener = BaseAdClient.this.listener;
                if (currentListener != null) {
                    currentListener.onAdError(errInfo);
                }
            }
        });
    }

    protected void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        // Logs only whether a token is set; a non-null value is masked as "***".
        Logger.logDebug("Set AccessToken : " + (accessToken == null ? "null" : "***"));
    }

    protected void clearAccessToken() {
        setAccessToken((String) null);
    }

    protected void setDebug(boolean debugMode) {
        this.debug = debugMode;
        Logger.logDebug("Set Debug : " + debugMode);
    }

    protected static synchronized void setSdkInfo(String name, String version) {
        sdkInfo = new StringPair(name, version);
    }

    protected void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Called during a load only for the unit ID taken from the first VAST ad, not for the client's
     * own adUnitId.
     */
    protected void initSdk(Context context, String unitId) {
        PreferenceUtil.clearPreferences(context);
        VideoHistoryStore.clearVideoHistory(context, unitId);
    }

    /**
     * Valid only with a creative, at least one group, a non-empty label on every group, and at
     * least one item in every group with non-empty key and value. For example, two groups where
     * the second has one item with an empty value returns false.
     */
    protected boolean isValidSurveyData(YJNativeAdData adData) {
        AdCreative creative = adData.getCreative();
        if (creative == null) {
            return false;
        }
        List<AdCreative.Group> groups = creative.getGroups();
        if (groups.size() == 0) {
            return false;
        }
        for (AdCreative.Group group : groups) {
            if (TextUtils.isEmpty(group.getLabel())) {
                return false;
            }
            List<AdCreative.KeyValue> items = group.getItems();
            if (items.size() == 0) {
                return false;
            }
            for (AdCreative.KeyValue item : items) {
                if (TextUtils.isEmpty(item.getKey())) {
                    return false;
                }
                if (TextUtils.isEmpty(item.getValue())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Null gives false, an empty list gives true, and otherwise true even if every entry is blank
     * and no beacon is sent.
     */
    protected boolean sendImpressionUrls(List<String> mParamUrls) {
        if (mParamUrls == null) {
            return false;
        }
        if (mParamUrls.isEmpty()) {
            return true;
        }
        for (String str : mParamUrls) {
            if (!TextUtils.isEmpty(str)) {
                // Each URL gets its own RequestHeaders built from the current static session
                // values, as fetchNextAd does.
                RequestHeaders header = new RequestHeaders(str, "YJAd-ANDROID", "8.9.1");
                header.updateFromSession(appInfo, appId, sdkInfo);
                Map<String, String> headers = header.getHeaders();
                BeaconSender.sendBeacon(this.context, str, headers, false);
            }
        }
        return true;
    }
}
