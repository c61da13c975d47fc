/*
 * Carries one native ad from parsing to display. NativeAdParser fills the ad's own fields through
 * the setters, the request values arrive through putUrlParam and addHeader, and measurement code
 * later attaches the OM SDK session, the view and the friendly obstructions. Every getter returns
 * its field as stored, so reference fields are null and numeric ones zero until set, and the two
 * final lists are the live objects, never copies. Nothing orders these calls. The carousel items
 * and obstructions accumulate across calls, while every other setter simply overwrites.
 */
package jp.co.weltalin.android.ads.nativead;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.weltalin.android.ads.data.CarouselItem;
import jp.co.weltalin.android.ads.sharedlib.omsdk.FriendlyObstruction;
import jp.co.weltalin.android.ads.sharedlib.omsdk.OmSdkSession;
import jp.co.weltalin.android.ads.sharedlib.omsdk.VerificationScript;

/**
 * One native ad as NativeAdParser reads it from the ad JSON, with the request's values
 * (ad unit, type, bc2, tracking tc/yc) and what measurement attaches to it later: the OM SDK JS
 * text (viewability vendor), the session, the view and its friendly obstructions.
 */
public class YJNativeAdData {
    private String adUnitId;
    private String adType;
    private String adInfo;
    private String requestId;
    private String title;
    private String description;
    private String displayUrl;
    private String standardImageUrl;
    /**
     * The image widths and heights default to 0 until set, as do rank and transitionCode below, so
     * a caller cannot tell an unset size from a real 0.
     */
    private int standardImageWidth;
    private int standardImageHeight;
    private String lowImageUrl;
    private int lowImageWidth;
    private int lowImageHeight;
    private String imarkText;
    private String imarkOptoutUrl;
    private String principal;
    private int rank;
    private String position;
    /**
     * Stays 0.0 until setAppRating runs, the same as an explicit zero rating.
     */
    private double appRating;
    private String impsUrl;
    private String lpUrl;
    private String packageName;
    private String designCode;
    private String templateCode;
    private int transitionCode;
    private String vastXml;
    private String lpButtonText;
    private String ydnAdId;
    private String price;
    private boolean logTarget;
    private String badgeText;
    private String badgeType;
    private String ratingStars;
    private String ratingText;
    /**
     * Null until setImpressionUrls runs; getImpressionUrls hands out the stored list itself.
     */
    private List<String> impressionUrls;
    /**
     * Null until setCreative runs. getCreative returns that same AdCreative, so edits to its
     * groups through either reference are shared.
     */
    private AdCreative creative;
    private List<VerificationScript> verificationScripts;
    private AdImages images;
    /**
     * Null until setViewabilityVendor runs; nothing here parses or checks the text.
     */
    private String viewabilityVendor;
    /**
     * Null until setOmidAdSession runs. This class only holds the reference and never starts or
     * ends the session.
     */
    private OmSdkSession omidAdSession;
    /**
     * Written only by putUrlParam and has no getter here. trackingTc and trackingYc, by contrast,
     * are written by addHeader and read by the getters below.
     */
    private String bc2;
    private String trackingTc;
    private String trackingYc;
    /**
     * Written only by setAdView and read by no getter here. The reference keeps the View reachable
     * for as long as this object is.
     */
    private View adView;
    /**
     * Final and created empty, so it is never null; addFriendlyObstruction is its only writer
     * here.
     */
    private final List<FriendlyObstruction> friendlyObstructions = new ArrayList<>();
    /**
     * Final and created empty. There is no setter, so items are added through the list that
     * getCarouselItems returns.
     */
    private final List<CarouselItem> carouselItems = new ArrayList<>();

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(String adInfo) {
        this.adInfo = adInfo;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisplayUrl() {
        return displayUrl;
    }

    public void setDisplayUrl(String displayUrl) {
        this.displayUrl = displayUrl;
    }

    public String getStandardImageUrl() {
        return standardImageUrl;
    }

    public void setStandardImageUrl(String standardImageUrl) {
        this.standardImageUrl = standardImageUrl;
    }

    public int getStandardImageWidth() {
        return standardImageWidth;
    }

    public void setStandardImageWidth(int standardImageWidth) {
        this.standardImageWidth = standardImageWidth;
    }

    public int getStandardImageHeight() {
        return standardImageHeight;
    }

    public void setStandardImageHeight(int standardImageHeight) {
        this.standardImageHeight = standardImageHeight;
    }

    public String getLowImageUrl() {
        return lowImageUrl;
    }

    public void setLowImageUrl(String lowImageUrl) {
        this.lowImageUrl = lowImageUrl;
    }

    public int getLowImageWidth() {
        return lowImageWidth;
    }

    public void setLowImageWidth(int lowImageWidth) {
        this.lowImageWidth = lowImageWidth;
    }

    public int getLowImageHeight() {
        return lowImageHeight;
    }

    public void setLowImageHeight(int lowImageHeight) {
        this.lowImageHeight = lowImageHeight;
    }

    public String getImarkText() {
        return imarkText;
    }

    public void setImarkText(String imarkText) {
        this.imarkText = imarkText;
    }

    public String getImarkOptoutUrl() {
        return imarkOptoutUrl;
    }

    public void setImarkOptoutUrl(String imarkOptoutUrl) {
        this.imarkOptoutUrl = imarkOptoutUrl;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getPosition() {
        // Kept as a string. Per AdImages, whether an ad has a position decides between the
        // information icon and the PR badges, but nothing in this class acts on it.
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public double getAppRating() {
        return appRating;
    }

    public void setAppRating(double appRating) {
        this.appRating = appRating;
    }

    public String getImpsUrl() {
        return impsUrl;
    }

    public void setImpsUrl(String impsUrl) {
        this.impsUrl = impsUrl;
    }

    public String getLpUrl() {
        return lpUrl;
    }

    public void setLpUrl(String lpUrl) {
        this.lpUrl = lpUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDesignCode() {
        return designCode;
    }

    public void setDesignCode(String designCode) {
        this.designCode = designCode;
    }

    public String getTemplateCode() {
        return templateCode;
    }

    public void setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
    }

    public int getTransitionCode() {
        return transitionCode;
    }

    public void setTransitionCode(int transitionCode) {
        this.transitionCode = transitionCode;
    }

    public String getVastXml() {
        return vastXml;
    }

    public void setVastXml(String vastXml) {
        this.vastXml = vastXml;
    }

    public String getLpButtonText() {
        return lpButtonText;
    }

    public void setLpButtonText(String lpButtonText) {
        this.lpButtonText = lpButtonText;
    }

    public String getYdnAdId() {
        return ydnAdId;
    }

    public void setYdnAdId(String ydnAdId) {
        this.ydnAdId = ydnAdId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isLogTarget() {
        // Reports false on a fresh instance until setLogTarget(true) runs.
        return logTarget;
    }

    public void setLogTarget(boolean logTarget) {
        this.logTarget = logTarget;
    }

    public String getBadgeText() {
        return badgeText;
    }

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
    }

    public String getBadgeType() {
        return badgeType;
    }

    public void setBadgeType(String badgeType) {
        this.badgeType = badgeType;
    }

    public String getRatingStars() {
        return ratingStars;
    }

    public void setRatingStars(String ratingStars) {
        this.ratingStars = ratingStars;
    }

    public String getRatingText() {
        return ratingText;
    }

    public void setRatingText(String ratingText) {
        this.ratingText = ratingText;
    }

    public List<String> getImpressionUrls() {
        return impressionUrls;
    }

    public void setImpressionUrls(List<String> impressionUrls) {
        this.impressionUrls = impressionUrls;
    }

    public AdCreative getCreative() {
        return creative;
    }

    public void setCreative(AdCreative creative) {
        this.creative = creative;
    }

    public List<VerificationScript> getVerificationScripts() {
        return verificationScripts;
    }

    public void setVerificationScripts(List<VerificationScript> verificationScripts) {
        // Stores the list as passed, null included; getVerificationScripts hands back that same
        // list.
        this.verificationScripts = verificationScripts;
    }

    /** The images the ad is shown with (the information icon, the PR badges); null until set. */
    public AdImages getImages() {
        return images;
    }

    public void setImages(AdImages images) {
        // Stores the shared AdImages reference only. Its own getters build the bitmaps on first
        // use; nothing is built here.
        this.images = images;
    }

    public String getViewabilityVendor() {
        return viewabilityVendor;
    }

    public void setViewabilityVendor(String viewabilityVendor) {
        this.viewabilityVendor = viewabilityVendor;
    }

    public OmSdkSession getOmidAdSession() {
        return omidAdSession;
    }

    public void setOmidAdSession(OmSdkSession omidAdSession) {
        this.omidAdSession = omidAdSession;
    }

    /** The bc2 value of the ad response, sent back with this ad's beacons. */
    public void putUrlParam(String bc2) {
        // Each call overwrites the previous value, including with null.
        this.bc2 = bc2;
    }

    /** The tracking values (tc, yc) of the ad response's headers. */
    public void addHeader(String tc, String yc) {
        // Both fields are written on every call, so passing null for one clears it while the other
        // takes the new value.
        this.trackingTc = tc;
        this.trackingYc = yc;
    }

    public String getTrackingTc() {
        return trackingTc;
    }

    public String getTrackingYc() {
        return trackingYc;
    }

    /** The carousel's items; never null, NativeAdParser adds to it. */
    public List<CarouselItem> getCarouselItems() {
        // Returns the live list, not a copy, so clearing or adding through it changes what every
        // later caller sees.
        return carouselItems;
    }

    public void setAdView(View adView) {
        // Replaces any earlier view; passing null drops the reference.
        this.adView = adView;
    }

    /** Keeps the obstructions of the current measurement; null clears them. */
    public void addFriendlyObstruction(FriendlyObstruction[] obstructions) {
        // Null is the only way to empty the list. An empty array passes this check and adds
        // nothing, leaving earlier obstructions in place.
        if (obstructions == null) {
            friendlyObstructions.clear();
            return;
        }
        // Appends without removing duplicates: passing [a, b] and then [b] leaves [a, b, b], and
        // only a later call with null empties it. addAll copies the elements, so changing the
        // array afterwards does not change this list.
        friendlyObstructions.addAll(Arrays.asList(obstructions));
    }
}
