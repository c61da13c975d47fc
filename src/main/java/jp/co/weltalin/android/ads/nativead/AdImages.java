package jp.co.weltalin.android.ads.nativead;

import android.graphics.Bitmap;

import jp.co.weltalin.android.ads.banner2.AdIcons;

/**
 * The images every native ad of a response is shown with: the information icon of an ad without
 * a position, and the two PR badges of a positioned ad. Each is decoded once, on first use.
 */
public class AdImages {
    private Bitmap icon;
    private Bitmap adChoicesIcon;
    private Bitmap privacyIcon;

    public synchronized Bitmap getIcon() {
        if (icon == null) {
            icon = AdIcons.getAdBadge();
        }
        return icon;
    }

    public synchronized Bitmap getAdChoicesIcon() {
        if (adChoicesIcon == null) {
            adChoicesIcon = AdIcons.getAdBadge();
        }
        return adChoicesIcon;
    }

    public synchronized Bitmap getPrivacyIcon() {
        if (privacyIcon == null) {
            privacyIcon = AdIcons.getAdBadgeAlt();
        }
        return privacyIcon;
    }
}
