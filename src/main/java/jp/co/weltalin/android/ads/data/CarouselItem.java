/*
 * Plain mutable holder: each setter stores its argument as given and each getter returns that
 * field, which stays null until its setter has run; nothing here checks or changes the URLs.
 */
package jp.co.weltalin.android.ads.data;

/**
 * One item of a "randf_carousel" native ad: its title, image URL and landing-page URL.
 */
public class CarouselItem {
    private String title;
    private String imageUrl;
    private String lpUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLpUrl() {
        return lpUrl;
    }

    public void setLpUrl(String lpUrl) {
        this.lpUrl = lpUrl;
    }
}
