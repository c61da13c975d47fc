/*
 * Holds one banner ad's parsed fields and beacon values. The parsers and BaseBannerAdView fill it
 * through the setters, and the views read it through a second set of getters that return the same
 * fields under other names. No getter computes anything, so whatever a setter stores, null
 * included, is what every alias of that field returns. Several fields, such as omsdkJs, bc2,
 * adInfo and the tracking values, have setters here but are read only through those aliases.
 */
package jp.co.weltalin.android.ads.nativead;

import java.util.List;

/**
 * One banner ad as BannerParser and YdnBannerParser read it, with the request's beacon values
 * and the OM SDK JS that BaseBannerAdView adds. The views read the same values under their own
 * names: the HTML body is the ad HTML, the HTML head the OM SDK JS, the impression URL imps_url,
 * the mimps the ex_imps_url list, the layout type the resizing mode, and the four beacon
 * parameters bc2, ad info, tc and yc.
 */
public class AdData {
    private String templateCode;
    private String adHtml;
    /**
     * No range is checked here; getLayoutType returns this same int.
     */
    private int resizingMode;
    /**
     * -1 marks a size no setter has given. getBannerWidth and getWidth both return it, and
     * getBannerHeight and getHeight do the same for the height below.
     */
    private int bannerWidth = -1;
    private int bannerHeight = -1;
    private String status;
    private String impsUrl;
    /**
     * Null until setExImpsUrls runs; getMimps returns this list itself, not a copy.
     */
    private List<String> exImpsUrls;
    private String adId;
    private int rank;
    private String omsdkJs;
    /**
     * Set only through setBc2 and read only through getBeaconParam1; the three fields below follow
     * the same pattern through getBeaconParam2 to 4.
     */
    private String bc2;
    private String adInfo;
    private String trackingTc;
    private String trackingYc;
    /**
     * There is no setter here, so getViewabilityDuration returns null on every instance of this
     * class.
     */
    private String viewabilityDuration;

    public String getTemplateCode() {
        return templateCode;
    }

    public void setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
    }

    public String getAdHtml() {
        return adHtml;
    }

    public void setAdHtml(String adHtml) {
        this.adHtml = adHtml;
    }

    public int getResizingMode() {
        return resizingMode;
    }

    public void setResizingMode(int resizingMode) {
        this.resizingMode = resizingMode;
    }

    public int getBannerWidth() {
        return bannerWidth;
    }

    public void setBannerWidth(int bannerWidth) {
        this.bannerWidth = bannerWidth;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    public void setBannerHeight(int bannerHeight) {
        this.bannerHeight = bannerHeight;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImpsUrl() {
        return impsUrl;
    }

    public void setImpsUrl(String impsUrl) {
        this.impsUrl = impsUrl;
    }

    public void setExImpsUrls(List<String> exImpsUrls) {
        this.exImpsUrls = exImpsUrls;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setOmsdkJs(String omsdkJs) {
        this.omsdkJs = omsdkJs;
    }

    public void setBc2(String bc2) {
        this.bc2 = bc2;
    }

    public void setAdInfo(String adInfo) {
        this.adInfo = adInfo;
    }

    public void setTrackingTc(String trackingTc) {
        this.trackingTc = trackingTc;
    }

    public void setTrackingYc(String trackingYc) {
        this.trackingYc = trackingYc;
    }

    public int getWidth() {
        return bannerWidth;
    }

    public int getHeight() {
        return bannerHeight;
    }

    public String getAdStatus() {
        return status;
    }

    public String getImpressionUrl() {
        return impsUrl;
    }

    /** The beacon sent for a "banner" that has no ad to show: its imps_url. */
    public String getBeaconUrl() {
        // Returns impsUrl, the same value as getImpressionUrl and getImpsUrl.
        return impsUrl;
    }

    public List<String> getMimps() {
        return exImpsUrls;
    }

    public int getLayoutType() {
        return resizingMode;
    }

    public String getHtmlBody() {
        return adHtml;
    }

    public String getOmSdkParam() {
        return adHtml;
    }

    public String getHtmlHead() {
        return omsdkJs;
    }

    public String getContent() {
        return omsdkJs;
    }

    public String getBeaconParam1() {
        return bc2;
    }

    public String getBeaconParam2() {
        return adInfo;
    }

    public String getBeaconParam3() {
        return trackingTc;
    }

    public String getBeaconParam4() {
        return trackingYc;
    }

    /** The key the view's visibility tracker runs under; no ad JSON sets one. */
    public String getViewabilityDuration() {
        return viewabilityDuration;
    }
}
