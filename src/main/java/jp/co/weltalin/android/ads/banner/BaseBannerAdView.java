/*
 * Runs the full life of a banner ad inside a FrameLayout: requesting an ad, building its view,
 * reporting results to an AdBannerListener, and tracking viewability and OM SDK measurement.
 * requestAd resets any earlier ad, checks permission and unit ID, then dispatches a request. The
 * request's callback loads the OM SDK JS, handles the response on the main thread, adds the view
 * built by AdViewFactory and sends impression beacons chosen by the ad status. Viewability is
 * rechecked on every draw and scroll. Each in/out flip is queued until the ad page reports it has
 * finished, then replayed in order. startMeasurement and finishMeasurement share omSdkSession, so
 * a measurement has to be started before it can be finished.
 */
package jp.co.weltalin.android.ads.banner;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import jp.co.weltalin.android.ads.AdBannerListener;
import jp.co.weltalin.android.ads.BannerAdView;
import jp.co.weltalin.android.ads.banner2.AdViewFactory;
import jp.co.weltalin.android.ads.banner2.AdViewListener;
import jp.co.weltalin.android.ads.nativead.AdData;
import jp.co.weltalin.android.ads.parser.AdResponseParser;
import jp.co.weltalin.android.ads.sharedlib.adrequest.AdRequestDispatcher;
import jp.co.weltalin.android.ads.sharedlib.adrequest.AdResponse;
import jp.co.weltalin.android.ads.sharedlib.adrequest.RequestCallback;
import jp.co.weltalin.android.ads.sharedlib.network.BeaconSender;
import jp.co.weltalin.android.ads.sharedlib.network.RequestHeaders;
import jp.co.weltalin.android.ads.sharedlib.latency.EventTracker;
import jp.co.weltalin.android.ads.sharedlib.omsdk.FriendlyObstruction;
import jp.co.weltalin.android.ads.sharedlib.omsdk.OmSdkJsLoader;
import jp.co.weltalin.android.ads.sharedlib.omsdk.OmSdkManager;
import jp.co.weltalin.android.ads.sharedlib.omsdk.OmSdkSession;
import jp.co.weltalin.android.ads.sharedlib.response.ErrorInfo;
import jp.co.weltalin.android.ads.sharedlib.util.ViewabilityListener;
import jp.co.weltalin.android.ads.sharedlib.util.Logger;
import jp.co.weltalin.android.ads.sharedlib.util.PermissionUtil;
import jp.co.weltalin.android.ads.sharedlib.util.StringUtils;
import jp.co.weltalin.android.ads.sharedlib.util.TextMasker;
import jp.co.weltalin.android.ads.sharedlib.util.ThreadUtil;
import jp.co.weltalin.android.ads.sharedlib.util.ViewVisibilityTracker;
import jp.co.weltalin.android.ads.sharedlib.util.WebViewTimers;

import org.json.JSONException;

public abstract class BaseBannerAdView extends FrameLayout {
    /** 広告が可視状態とみなされる最低の比率 */
    private final static Float VISIBLE_RATIO = 0.5f;
    /** 広告が非可視状態とみなされる最大の比率 */
    private final static Float HIDDEN_RATIO = VISIBLE_RATIO;
    /** サポートされる広告の種類 */
    private final static String[] AD_TYPES = new String[] {
            "ydn_banner",
            "banner"
    };

    /**
     * Handed to AdViewFactory only when a banner listener is set at view creation. Its
     * onPageFinished is the only place isReady becomes true, and that releases any visibility
     * flips queued before the page loaded.
     */
    private AdViewListener adEventListener__ = new AdViewListener() {
        @Override
        public void onPageFinished() {
            // isReady is set before the flush, so flips that arrive after this point go straight
            // to the ad view instead of into a queue that has already been drained.
            isReady = true;
            flushViewableQueue();

            // Reading the field once into a local means a listener cleared on another thread is
            // either called with the old value or skipped, but never dereferenced as null.
            AdBannerListener listener = yjAdBannerListener;
            if (listener != null) {
                listener.onAdLoaded((BannerAdView) getSelf());
            }
        }
        @Override
        public void onUrlOverride(String url) {
            // The URL reaches the listener's onAdFailed decoded once if StringUtils reports it as
            // URL-encoded, and unchanged otherwise.
            AdBannerListener listener = yjAdBannerListener;
            if (listener != null) {
                // URLエンコード済みの場合はデコードしてから渡す
                if (StringUtils.isUrlEncoded(url)) {
                    url = StringUtils.urlDecode(url);
                }
                listener.onAdFailed((BannerAdView) getSelf(), url);
            }
        }
    };
    // メンバ変数
    protected Context context = null;
    protected String adUnitId = null;
    protected String accessToken = null;
    protected String bucketId = null;
    protected boolean debug = false;

    protected String targetEndPoint = null;
    protected AdBannerListener yjAdBannerListener = null;
    protected View adView = null;
    protected boolean opaqueBackground = true;
    protected Map<String, String> requestParams = null;
    /** このビューに対応するOM SDKのセッション */
    protected OmSdkSession omSdkSession = null;
    /**
     * Holds the OM SDK script text from the last successful load. reset does not clear it, so it
     * carries over between requests, and both measurement methods refuse to run while it is null
     * or empty.
     */
    protected String omSdkJs = null;
    private KeyguardManager keyguardManager = null;
    private EventTracker adRequestTracker = null;
    /**
     * Passed unchanged to every AdRequestDispatcher.dispatch call made by requestAd.
     */
    private int requestFlags = -1;
    /**
     * Non-null only while the current ad view implements ViewabilityListener. reset sets it to
     * null, and that turns every viewability method into a no-op until the next ad view is
     * created.
     */
    private ViewVisibilityTracker viewabilityTracker;
    /**
     * These four insets are pushed into the tracker as padding before each visible-ratio read in
     * checkViewability.
     */
    private int viewportLeft = 0;
    private int viewportTop = 0;
    private int viewportRight = 0;
    private int viewportBottom = 0;
    /**
     * Last visibility state that was reported or queued. Callbacks and queue entries happen only
     * when a new reading differs from it.
     */
    private boolean isViewable = false;
    /**
     * Holds flips recorded before the page finished, in arrival order. reset swaps in a fresh
     * queue, so pending flips from a previous ad are never replayed for the next one.
     */
    private Queue<Boolean> viewableQueue = new ArrayDeque<>();
    private Queue<View> viewQueue = new ArrayDeque<>();
    /**
     * Becomes true in onPageFinished and false again in reset. It decides whether checkViewability
     * calls the ad view directly or queues the flip.
     */
    private boolean isReady = false;

    /**
     * コンストラクタ<br>
     *
     * @param [in] context コンテキスト
     * @param [in] adUnitId 広告ユニットID
     */
    protected BaseBannerAdView(Context context, String adUnitId) {
        super(context);
        this.context = context;
        this.adUnitId = adUnitId;
        // getSystemService may return null. isScreenLocked treats a null manager as unlocked, so
        // requests still go out.
        this.keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        // The tracker is bound to the unit ID passed here. A later setAdUnitId changes the
        // requested unit but not this tracker.
        this.adRequestTracker = new EventTracker(context, adUnitId);
        // FrameLayout skips onDraw by default. Drawing has to stay enabled because onDraw is what
        // starts scroll tracking and runs the first viewability check.
        setWillNotDraw(false);
    }

    /**
     * 広告が可視状態になっているかどうかを判定する
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // Each scroll of the ad view's tree recomputes the visible ratio. Scroll events that
            // do not change the state are ignored inside checkViewability.
            checkViewability();
        }
    };

    /**
     * ViewabilityListener calls and queue entries happen only when the state flips. Repeated scroll events
     * with the same visibility do nothing. Before the page has finished, each flip is queued in
     * order instead of applied.
     */
    private void checkViewability() {
        if (viewabilityTracker != null && adView instanceof ViewabilityListener) {
            viewabilityTracker.setPaddingLeft(viewportLeft);
            viewabilityTracker.setPaddingTop(viewportTop);
            viewabilityTracker.setPaddingRight(viewportRight);
            viewabilityTracker.setOverlayViewPaddingBottom(viewportBottom);
            float ratio = viewabilityTracker.getVisibleRatio();
            // Both thresholds are 0.5, so a ratio of exactly 0.5 counts as visible and 0.49 as
            // hidden. The else-if branch is reached only for ratios below 0.5.
            if (Float.compare(ratio, VISIBLE_RATIO) >= 0) {
                if (! isViewable) {
                    isViewable = true;
                    if (isReady) {
                        ((ViewabilityListener) adView).onViewIn();
                    } else {
                        try {
                            // An ArrayDeque grows as needed. The catch only logs, so a failed add
                            // silently drops that flip.
                            viewableQueue.add(true);
                        } catch (Exception e) {
                            Logger.logWarning("Failed to add a value to ViewableQueue");
                        }
                    }
                }
            } else if (Float.compare(ratio, HIDDEN_RATIO) <= 0) {
                if (isViewable) {
                    isViewable = false;

                    if (isReady) {
                        ((ViewabilityListener) adView).onViewOut();
                    } else {
                        try {
                            viewableQueue.add(false);
                        } catch (Exception e) {
                            Logger.logWarning("Failed to add a value to ViewableQueue");
                        }
                    }
                }
            }
        }
    }

    /**
     * Replays queued flips first-in first-out. For example, a queue of true, false, true yields
     * onViewIn, onViewOut, onViewIn, which leaves the ad view in the same state as the last
     * reading. If there is no tracker or the view is not a ViewabilityListener, the queue is left
     * untouched.
     */
    private void flushViewableQueue() {
        if (viewabilityTracker != null && adView instanceof ViewabilityListener) {
            while (true) {
                Boolean visible = viewableQueue.poll();
                if (visible == null) {
                    break;
                }
                if (visible) {
                    ((ViewabilityListener) adView).onViewIn();
                } else {
                    ((ViewabilityListener) adView).onViewOut();
                }
            }
        }
    }

    private void startScrollTracking() {
        if (viewabilityTracker != null && adView instanceof ViewabilityListener) {
            // onDraw calls this on every frame, so removing the listener first keeps it registered
            // once. Without the removal, each draw would add another copy and multiply scroll
            // callbacks.
            stopScrollTracking();
            adView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        }
    }

    private void stopScrollTracking() {
        if (viewabilityTracker != null && adView instanceof ViewabilityListener) {
            // Calling a ViewTreeObserver that is no longer alive throws IllegalStateException,
            // hence the isAlive check before removal.
            if (adView.getViewTreeObserver() != null && adView.getViewTreeObserver().isAlive()) {
                adView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
            }
        }
    }

    protected String getAccessToken() {
        return this.accessToken;
    }

    protected String getAdUnitId() {
        return this.adUnitId;
    }

    protected String getBucketId() {
        return this.bucketId;
    }

    /**
     * The flag lives in WebViewTimers rather than in this instance, so a value set through one
     * banner is what every caller of WebViewTimers reads.
     */
    protected synchronized boolean getNeedWebViewResumeTimers() {
        return WebViewTimers.getTimersEnabled();
    }

    protected String getTargetEndPoint() {
        return this.targetEndPoint;
    }

    /**
     * @deprecated Use {@link #getTargetEndPoint()} instead.
     */
    @Deprecated
    protected String getTargetEntryPoint() {
        // Alias kept for older callers. It reads the same field as getTargetEndPoint.
        return this.targetEndPoint;
    }

    protected AdBannerListener getYJAdBannerListener() {
        return this.yjAdBannerListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clearing the state without calling onViewOut means the first visible reading after
        // reattachment reports onViewIn again.
        isViewable = false;
        stopScrollTracking();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Registration comes before the check so that scrolls following this first reading are
        // also tracked.
        startScrollTracking();
        checkViewability();
    }

    protected void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        Logger.logDebug("Set AccessToken");
    }

    protected void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        Logger.logDebug("Set AdUnitID : "+ adUnitId);
    }

    protected void setBucketId(String bucketId) {
        this.bucketId = bucketId;
        Logger.logDebug("Set BucketID: "+ bucketId);
    }

    protected void setDebug(boolean debug) {
        this.debug = debug;
        Logger.logDebug("Set Debug : "+ debug);
    }

    protected synchronized void setNeedWebViewResumeTimers(boolean enabled) {
        WebViewTimers.setTimersEnabled(enabled);
        Logger.logDebug("Set ResumeTimers Flag: " + enabled);
    }

    protected void setOpaqueBackground(boolean opaqueBackground) {
        // The stored value is passed to AdViewFactory when the next ad view is built.
        this.opaqueBackground = opaqueBackground;
        // タイムラグがあるため、画面のちらつきは残るが妥協する
        if (this.adView != null) {
            this.adView.setBackgroundColor(Color.TRANSPARENT);
        }
        Logger.logDebug("Set Opaque : "+ opaqueBackground);
    }

    protected void setTargetEndPoint(String targetEndPoint) {
        this.targetEndPoint = targetEndPoint;
    }

    /**
     * @deprecated Use {@link #setTargetEndPoint(String)} instead.
     */
    @Deprecated
    protected void setTargetEntryPoint(String targetEndPoint) {
        // Alias of setTargetEndPoint that writes the same field.
        this.targetEndPoint = targetEndPoint;
    }

    protected void setYJAdBannerListener(AdBannerListener yjAdBannerListener) {
        this.yjAdBannerListener = yjAdBannerListener;
    }

    /**
     * 状態をリセットする
     * （次回広告が表示される前に呼び出すこと）
     */
    protected synchronized void reset() {
        // This has to run before viewabilityTracker is nulled, because stopScrollTracking does
        // nothing once the tracker is gone and the old listener would stay attached.
        stopScrollTracking();
        isViewable = false;
        viewabilityTracker = null;
        // A new deque rather than a clear, so flips from the previous ad cannot be flushed into
        // the next one.
        viewableQueue = new ArrayDeque<>();
        isReady = false;

        // 残っているViewをすべて解放
        if (getChildCount() > 0) {
            removeAllViews();
        }

        //新しく作られたビューがウィンドウから完全に削除されるまで時間がかかる端末が存在する可能性がある
        //表示前のwebviewを破棄しないとwebviewを複数保持することになるため、
        //viewQueueにwebviewを用意し、1秒経過後にgcされるようにしている
        try{
            // At this point adView is still the previous ad view. reset does not null the field,
            // so it keeps that reference until onSuccess assigns a new view.
            viewQueue.add(adView);
        } catch (Exception e) {
            Logger.logWarning("Failed to add a view to ViewQueue");
        }
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                // 表示前のview破棄
                View view = viewQueue.poll();
                if (view == null) {
                    return;
                }else {
                    view = null;
                }
            }
        }, 1000);
    }

    /**
     * 計測を終了する
     *
     * @return 計測終了に成功した場合true
     */
    protected boolean finishMeasurement() {
        // 必要なデータのチェック。
        if (! validateOmSdkJs(this.omSdkJs, "finishing a measurement")) { return false; }
        if (! validateAdView(this.adView, "finishing a measurement")) { return false; }
        if (! validateOmSdkSession(this.omSdkSession, "finishing a measurement")) { return false; }

        // 計測を終了。
        if (OmSdkManager.finishMeasurement(this.omSdkSession)) {
            // The session is dropped only on success, so the next startMeasurement registers a
            // fresh session. If finishing fails, the session is kept and a later start resumes it.
            this.omSdkSession = null;
            return true;
        } else {
            Logger.logError("finishMeasurement failed,Ad UnitId:" + TextMasker.maskText(getSelf().adUnitId) + ".");
            return false;
        }
    }

    protected boolean isScreenLocked() {
        // inKeyguardRestrictedInputMode is true while the lock screen is shown.
        return keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();
    }

    protected synchronized void requestAd() {
        Logger.logDebug("[ START AD REQUEST ]");
        // Stage 3 starts first and ends last in onSuccess, so it spans the whole request. Stage 0
        // runs until onFinish, stage 1 from onFinish to onStart, and stage 2 from onStart to the
        // end of response handling.
        adRequestTracker.markStart(3);
        adRequestTracker.markStart(0);

        // adView stays non-null after any earlier ad, so every request after the first goes
        // through reset before anything else.
        if (getChildCount() > 0 || adView != null) {
            reset();
        }

        // permissionチェック
        if (!PermissionUtil.hasInternetPermission(context)) {
            String message = "Missing permission: INTERNET";
            Logger.logWarning(message);
            // Code 101 is reported before any network call, and the request stops here.
            notifyError(new ErrorInfo(101, message));
            return;
        }

        // YJAD ID チェック
        final String adUnitId = getAdUnitId();
        if (adUnitId == null) {
            String message = "Ad unit ID is null";
            Logger.logWarning(message);
            notifyError(new ErrorInfo(102, message));
            return;
        }

        // 広告リクエストを行う
        final RequestCallback cb = new RequestCallback() {
            @Override
            public void onFinish(){
                adRequestTracker.markEnd(0);
                adRequestTracker.markStart(1);
            }

            @Override
            public void onStart() {
                adRequestTracker.markEnd(1);
                adRequestTracker.markStart(2);
            }

            @Override
            public void onSuccess(final AdResponse response) {
                // Fetch OM SDK JS.
                String omSdkJsUrl = response.getOmsdkJs();
                // The script is loaded before the main-thread post, so omSdkJs is already set when
                // data.setOmsdkJs reads it. With an empty URL or a failed load, the field keeps
                // whatever value it had.
                if (! TextUtils.isEmpty(omSdkJsUrl)) {
                    OmSdkJsLoader omSdkJsLoader = new OmSdkJsLoader(BaseBannerAdView.this.context);
                    boolean loadResult = omSdkJsLoader.loadJs(omSdkJsUrl);
                    if (loadResult) {
                        BaseBannerAdView.this.omSdkJs = omSdkJsLoader.getJsContent();
                        Logger.logDebug("Request for OM SDK JS completed.");
                    } else {
                        Logger.logError("Request for OM SDK JS failed.");
                    }
                }

                // Everything that touches views or listeners runs on the main thread: parsing,
                // view creation, addView and status handling.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        String adType = response.getAdType();
                        // Only the exact strings in AD_TYPES pass. Anything else, including null,
                        // ends the request with code 103 and no tracker report.
                        if (! BaseBannerAdView.isSupportedAdType(adType)) {
                            String message = "YJAdView does not support this AdType : "
                                    + (adType == null ? "null" : adType);
                            Logger.logWarning(message);
                            notifyError(new ErrorInfo(103, message));
                            return;
                        }

                        String adJson = response.getAdJson();
                        List<AdData> ads = null;
                        try {
                            ads = AdResponseParser.parseAds(adJson, adType);
                        } catch (JSONException e) {
                            String message = "Failed to parse AD JSON";
                            Logger.logWarning(message);
                            notifyError(new ErrorInfo(104, message));
                            return;
                        }
                        // A null or empty ad list means no ad rather than an error. The listener
                        // gets onAdLoaded(null) and no beacons or tracker report are sent.
                        if (ads == null || ads.isEmpty()) {
                            notifyNoAd();
                            return;
                        }

                        AdData data = pickFirstAd(ads);
                        if (data == null) {
                            String message = "AD JSON has no AD";
                            Logger.logWarning(message);
                            notifyError(new ErrorInfo(114, message));
                            return;
                        }

                        // Add OM SDK JS content to AdData.
                        data.setOmsdkJs(BaseBannerAdView.this.omSdkJs);

                        String bc2Value = response.getBc2Value();
                        String adInfo = response.getAdInfo();
                        String tcValue = response.getTrackingTc();
                        String ycValue = response.getTrackingYc();
                        // These four response values are copied into the ad data and reused as
                        // header inputs for every beacon sent below.
                        data.setBc2(bc2Value);
                        data.setAdInfo(adInfo);
                        data.setTrackingTc(tcValue);
                        data.setTrackingYc(ycValue);

                        AdViewListener adViewListener = null;
                        if (BaseBannerAdView.this.yjAdBannerListener != null) {
                            // adEventListener__ is wired in only when a banner listener exists.
                            // Without it, isReady never becomes true for this ad and visibility
                            // flips stay queued.
                            adViewListener = adEventListener__;
                        }
                        // The field is overwritten even when the factory returns null, and a null
                        // view then makes later measurement calls fail validation.
                        adView = AdViewFactory.createAdView(context, data, adType, opaqueBackground, adViewListener);
                        if (adView != null) {
                            // Gravity is set before addView so the view is added already centered
                            // horizontally.
                            centerAdView(); // センタリング

                            // for Android 10(APIレベル=29)以上
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                // ダークモードによる画像の反転を防ぐ。
                                setForceDarkAllowed(false);
                            }

                            // BannerAdViewにViewを追加
                            addView(adView);

                            // 可視状態のを追跡を開始する
                            if (adView instanceof ViewabilityListener) {
                                // The tracker is created only for ViewabilityListener views. Every
                                // viewability method checks both conditions, so other ad views are
                                // never tracked.
                                viewabilityTracker = new ViewVisibilityTracker(data.getViewabilityDuration(), adView);
                            }
                        } else {
                            Logger.logWarning("AD View is null");
                        }

                        // ステータス取得
                        String status = data.getStatus();
                        // The ad's own impression URLs are read here and sent according to the
                        // status handling below.
                        List<String> ydnMimpList = data.getMimps();

                        // Status routing: null gives error 115, "isad" sends beacons, "noad"
                        // reports no ad and then sends beacons, and "error" gives error 116. Any
                        // other status reaches no listener at all. For example, "noad" with type
                        // "banner" sends the response's impression URLs, then the beacon URL, then
                        // the ad's impression URLs.
                        if (status == null) {
                            String message = "AD status is null";
                            notifyError(new ErrorInfo(115, message));
                        } else {
                            if ("isad".equals(status)) {
                                // An "isad" status without a view is reported as no ad, but the
                                // beacons below are still sent.
                                if (adView == null) {
                                    Logger.logWarning("Status is isad but AdView is null");
                                    notifyNoAd();
                                }
                                // 3rd party mimp
                                sendBeacons(response.getMimps(), bc2Value, adInfo, tcValue, ycValue);
                                // YDN mimp
                                if (adType.equals("ydn_banner") ||
                                        adType.equals("banner")) {
                                    sendBeacons(ydnMimpList, bc2Value, adInfo, tcValue, ycValue);
                                }
                            } else if ("noad".equals(status)) {
                                notifyNoAd();
                                // 3rd party mimp
                                sendBeacons(response.getMimps(), bc2Value, adInfo, tcValue, ycValue);
                                if (adType.equals("ydn_banner")) {
                                    // YDN mimp
                                    sendBeacons(ydnMimpList, bc2Value, adInfo, tcValue, ycValue);
                                } else if (adType.equals("banner")) {
                                    // YDN mimp & beaconUrl
                                    sendBeacon(data.getBeaconUrl(), bc2Value, adInfo, tcValue, ycValue);
                                    sendBeacons(ydnMimpList, bc2Value, adInfo, tcValue, ycValue);
                                }
                            } else if ("error".equals(status)) {
                                String message = "AD status is error";
                                notifyError(new ErrorInfo(116, message));
                            }
                        }

                        // The report is sent on every path that reaches this point, including
                        // statuses 115 and 116. It is not sent on the earlier returns.
                        adRequestTracker.handleResponse(response);
                        adRequestTracker.markEnd(2);
                        adRequestTracker.markEnd(3);
                        adRequestTracker.sendReport();
                    }
                });
            }

            @Override
            public void onError(int statusCode, int errorCode, String errorMessage) {
                // Example: status 401 with message "X" becomes code 108 with "X because of
                // AccessToken authentication error.". Status 200 becomes code 110 with the message
                // unchanged. Status 404 falls to the default code 112.
                int resultCode = 112;
                String message = errorMessage;

                switch (statusCode) {
                    case 401:       // 認証エラーの場合
                        resultCode = 108;
                        message += " because of AccessToken authentication error.";
                        break;
                    case 500:       // ADサーバのシステムエラーの場合
                        resultCode = 111;
                        message += " because of ad server system error.";
                        break;
                    case 200:
                        resultCode = 110;
                        break;
                    default:
                        resultCode = 112;
                }
                notifyError(new ErrorInfo(resultCode, message));
            }
        };

        // A locked screen gets exactly one retry after 50 ms, and if it is still locked the
        // request fails with code 113. new Handler() binds to the calling thread's Looper, so
        // requestAd must run on a thread that has one.
        if (!isScreenLocked()) {
            AdRequestDispatcher.dispatch(context, adUnitId, accessToken, bucketId, "8.9.1",
                    null, debug, requestFlags, cb, targetEndPoint, requestParams);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isScreenLocked()) {
                        String message = "Screen is locking.";
                        Logger.logWarning(message);
                        notifyError(new ErrorInfo(113, message));
                    } else {
                        AdRequestDispatcher.dispatch(context, adUnitId, accessToken, bucketId, "8.9.1",
                                null, debug, requestFlags, cb, targetEndPoint, requestParams);
                    }
                }
            }, 50);
        }
    }

    protected void notifyNoAd() {
        if (yjAdBannerListener == null) return;
        // If no listener is set, nothing is posted. The listener is read again inside the runnable
        // because it may change before the post runs.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdBannerListener listener = yjAdBannerListener;
                if (listener != null) {
                    // 広告無しの場合はnullを渡す
                    listener.onAdLoaded(null);
                }
            }
        });
    }

    /**
     * AdViewを中央寄せにする
     */
    protected void centerAdView() {
        if (adView == null) {
            return;
        }
        // The cast expects the ad view's current params to be FrameLayout.LayoutParams. Only the
        // horizontal gravity is changed.
        LayoutParams layoutParams = (LayoutParams) adView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        adView.setLayoutParams(layoutParams);
    }

    protected void notifyError(final ErrorInfo errorInfo) {
        // With no listener set, the error is dropped without posting. Otherwise the listener's
        // onAdClicked receives this view and the ErrorInfo on the main thread.
        if (yjAdBannerListener == null) return;
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdBannerListener listener = yjAdBannerListener;
                if (listener != null) {
                    listener.onAdClicked((BannerAdView) getSelf(), errorInfo);
                }
            }
        });
    }

    protected void clearAccessToken() {
        setAccessToken(null);
    }

    protected static boolean isSupportedAdType(String adType) {
        // Null and empty types are rejected up front. The comparison is exact and case-sensitive,
        // so "Banner" is not supported.
        if (TextUtils.isEmpty(adType)) return false;
        for (final String sdkAdType : AD_TYPES) {
            if (adType.equals(sdkAdType)) {
                return true;
            }
        }
        return false;
    }

    private AdData pickFirstAd(List<AdData> ads) {
        // Returns the first element, or null for a null or empty list. Any other entries are
        // ignored.
        if (ads == null || ads.size() == 0) return null;
        return ads.get(0);
    }

    /**
     * ビュースルー計測を開始する
     *
     * @param obstructions フレンドリーオブストラクション
     * @return 計測開始に成功した場合true
     */
    protected boolean startMeasurement(FriendlyObstruction ... obstructions) {
        // Same as startMeasurementWithReason with no reason string.
        return startMeasurementWithReason(null, obstructions);
    }

    /**
     * ビュースルー計測を開始する
     *
     * @param reason 未説明のフレンドリーオブストラクションがある場合の理由を記した文字列
     * @param obstructions フレンドリーオブストラクション
     * @return 計測開始に成功した場合true
     */
    protected boolean startMeasurementWithReason(String reason, FriendlyObstruction ... obstructions) {
        // 必要なデータのチェック。
        if (! validateOmSdkJs(this.omSdkJs, "starting a measurement")) { return false; }
        if (! validateAdView(this.adView, "starting a measurement")) { return false; }

        // セッションが既に存在するかどうか。
        if (this.omSdkSession != null) {
            // An existing session is resumed with the current view and obstructions rather than
            // replaced, so calling start twice does not register the view twice.
            if (OmSdkManager.resumeMeasurement(this.omSdkSession, this.adView, obstructions)) {
                Logger.logDebug("ResumeMeasurement success,AdUnitId:" + adUnitId + ".");
                return true;
            } else {
                Logger.logError("ResumeMeasurement failed,AdUnitId:" + TextMasker.maskText(this.adUnitId) + ".");
                return false;
            }
        } else {
            // A session is registered only when none exists. A null result leaves omSdkSession
            // null, so the next call tries registration again.
            this.omSdkSession = OmSdkManager.registerView(this.adView, true, false,
                    "8.9.1", null, reason, null, null, obstructions);
            if (this.omSdkSession != null) {
                return true;
            } else {
                Logger.logError("OM SDK registerView failed,Ad UnitId:" + TextMasker.maskText(this.adUnitId) + ".");
                return false;
            }
        }
    }

    protected boolean sendBeacon(final String url, final String bc2Value,
                                 final String adInfoValue, final String tcValue, final String ycValue) {
        // A null URL returns false. An empty URL returns true without sending anything. Any other
        // URL sends one beacon with headers built from the URL and the four tracking values.
        if (url == null) {
            return false;
        }
        if (url.isEmpty()) {
            return true;
        }

        final RequestHeaders headers =
                new RequestHeaders(url,  "YJAd-ANDROID", "8.9.1");
        headers.updateFromStrings(bc2Value, adInfoValue, tcValue, ycValue);
        BeaconSender.sendBeacon(context, url, headers.getHeaders(), false);
        return true;
    }

    protected boolean sendBeacons(final List<String> urls, final String bc2Value,
                                  final String adInfoValue, final String tcValue, final String ycValue) {
        if (urls == null) {
            return false;
        }
        if (urls.isEmpty()) {
            return true;
        }

        // Null and empty entries are skipped, and the method still returns true. For example, a
        // list of "" and "u" sends one beacon, to "u".
        for(String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }

            final RequestHeaders headers =
                    new RequestHeaders(url,  "YJAd-ANDROID", "8.9.1");
            headers.updateFromStrings(bc2Value, adInfoValue, tcValue, ycValue);
            BeaconSender.sendBeacon(context, url, headers.getHeaders(), false);
        }
        return true;
    }

    /**
     * @param jsContent OM SDK JS
     * @param action 実行する処理（例:「starting a measurement」）
     * @return validation result.
     */
    private synchronized boolean validateOmSdkJs(final String jsContent, final String action) {
        // A missing script is logged at info level and only blocks the measurement call. Nothing
        // is reported to the banner listener.
        if (TextUtils.isEmpty(jsContent)) {
            final String msg = "Fail to execute "+ action + " due to the null or empty OM SDK JS" +
                    ",Ad UnitId:" + TextMasker.maskText(this.getSelf().adUnitId) + ".";
            Logger.logInfo(msg);
            return false;
        } else {
            return true;
        }
    }

    /**
     * @param view 広告のView
     * @param action 実行する処理（例:「starting a measurement」）
     * @return validation result.
     */
    private synchronized boolean validateAdView(final View view, final String action) {
        // A null view fails both starting and finishing a measurement. That happens when no ad
        // view has been created yet, or when the factory returned null.
        if (view == null) {
            final String msg = "Fail to execute " + action + " due to the null AdView" +
                    ",Ad UnitId:" + TextMasker.maskText(this.getSelf().adUnitId) + ".";
            Logger.logInfo(msg);
            return false;
        } else {
            return true;
        }
    }

    /**
     * @param omSdkSession OM SDKのセッション
     * @param action 実行する処理（例:「starting a measurement」）
     * @return validation result.
     */
    private synchronized boolean validateOmSdkSession(final OmSdkSession omSdkSession,
            final String action) {
        if (omSdkSession == null) {
            final String msg = "Fail to execute "+ action + " due to the null OM SDK Session" +
                    ",Ad UnitId:" + TextMasker.maskText(this.getSelf().adUnitId) + ".";
            // Unlike the script and view checks, a missing session is logged as an error. Only
            // finishMeasurement uses this check.
            Logger.logError(msg);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Gives anonymous inner classes a reference to the outer view, since `this` inside them refers
     * to the inner object.
     */
    private BaseBannerAdView getSelf() {
        return this;
    }

}
