/*
 * Serializable container of display settings for login screens, with plain getters and setters and
 * no logic of its own. Fields never set keep Java defaults, so null for strings, 0 for ints and
 * false for logoVisible. Setters store whatever they get, so null, zero or negative sizes pass
 * through unchecked to whatever reads them. Colors come in two forms here: int fields for the
 * first group and String fields for the promotion group, with no conversion between them in this
 * class.
 */
package jp.co.weltalin.yconnect.sso;

import java.io.Serializable;

public class CustomizeViewInfo implements Serializable {

    /**
     * Fixed, so instances serialized by one build still deserialize in another as long as the
     * field layout stays compatible. Changing it breaks reading of earlier serialized forms.
     */
    private static final long serialVersionUID = -4937659113280861051L;

    private String title;
    private String subtitle;
    private String footerUrl;
    private String footerText;
    /**
     * A primitive, so a never-set value reads as false rather than null.
     */
    private boolean logoVisible;
    private String logoUrl;
    /**
     * Logo height and width are plain ints with no unit fixed here. They default to 0 when never
     * set.
     */
    private int logoHeight;
    private int logoWidth;
    private String linkText;
    /**
     * These four colors are stored as int values, unlike btnCharColor, btnBgColor and imgBgColor
     * below, which are Strings.
     */
    private int linkColor;
    private int titleColor;
    private int backgroundColor;
    private int buttonColor;
    private String buttonText;

    // Promotion and switch page (LoginViewBuilder); unset values take the page defaults.
    private String appLogoPath;
    private String appTitle;
    private String imgPath;
    private String promoWords;
    private int appLogoWidth;
    private int appLogoHeight;
    private int imgWidth;
    private int imgHeight;
    /**
     * imgPaddingUD and imgPaddingLR are kept as separate ints, one per axis pair. Both default to
     * 0.
     */
    private int imgPaddingUD;
    private int imgPaddingLR;
    /**
     * The promotion colors are held as Strings and passed through untouched. Any parsing happens
     * in the code that reads them.
     */
    private String btnCharColor;
    private String btnBgColor;
    private String imgBgColor;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getFooterUrl() {
        return footerUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public int getLogoHeight() {
        return logoHeight;
    }

    public int getLogoWidth() {
        return logoWidth;
    }

    public String getLinkText() {
        return linkText;
    }

    public int getLinkColor() {
        return linkColor;
    }

    public String getFooterText() {
        return footerText;
    }

    public boolean isLogoVisible() {
        return logoVisible;
    }

    /**
     * No validation is done: null or empty text is stored as given.
     */
    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setLogoHeight(int logoHeight) {
        this.logoHeight = logoHeight;
    }

    public void setLogoWidth(int logoWidth) {
        this.logoWidth = logoWidth;
    }

    public void setLinkText(String linkText) {
        this.linkText = linkText;
    }

    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
    }

    public void setFooterUrl(String footerUrl) {
        this.footerUrl = footerUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
    }

    public String getAppLogoPath() {
        return appLogoPath;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getPromoWords() {
        return promoWords;
    }

    public int getAppLogoWidth() {
        return appLogoWidth;
    }

    public int getAppLogoHeight() {
        return appLogoHeight;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public int getImgPaddingUD() {
        return imgPaddingUD;
    }

    public int getImgPaddingLR() {
        return imgPaddingLR;
    }

    public String getBtnCharColor() {
        return btnCharColor;
    }

    public String getBtnBgColor() {
        return btnBgColor;
    }

    public String getImgBgColor() {
        return imgBgColor;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public void setImgPaddingUD(int imgPaddingUD) {
        this.imgPaddingUD = imgPaddingUD;
    }

    public void setImgPaddingLR(int imgPaddingLR) {
        this.imgPaddingLR = imgPaddingLR;
    }

    /**
     * Stored as given, like every setter here. The matching btnCharColor has a getter only in this
     * class.
     */
    public void setBtnBgColor(String btnBgColor) {
        this.btnBgColor = btnBgColor;
    }

    public void setImgBgColor(String imgBgColor) {
        this.imgBgColor = imgBgColor;
    }
}
