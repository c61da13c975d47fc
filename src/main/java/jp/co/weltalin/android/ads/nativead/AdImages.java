/*
 * Each getter builds its bitmap on the first call and then returns that same instance. If one
 * AdImages is shared across a response's ads, all of them get the same three bitmaps.
 */
package jp.co.weltalin.android.ads.nativead;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The images every native ad of a response is shown with: the information icon of an ad without
 * a position, and the two PR badges of a positioned ad. The SDK's badge art (AdIcons) does not
 * decode, so each is a plain placeholder of one solid colour, made once on first use.
 */
public class AdImages {
    private Bitmap icon;
    private Bitmap adChoicesIcon;
    private Bitmap privacyIcon;

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two bitmaps;
     * the other getters follow the same pattern.
     */
    public synchronized Bitmap getIcon() {
        if (icon == null) {
            icon = placeholder(24, 24, Color.rgb(0x75, 0x75, 0x75));
        }
        return icon;
    }

    public synchronized Bitmap getAdChoicesIcon() {
        if (adChoicesIcon == null) {
            adChoicesIcon = placeholder(48, 24, Color.rgb(0x19, 0x76, 0xD2));
        }
        return adChoicesIcon;
    }

    public synchronized Bitmap getPrivacyIcon() {
        if (privacyIcon == null) {
            privacyIcon = placeholder(48, 24, Color.rgb(0x38, 0x8E, 0x3C));
        }
        return privacyIcon;
    }

    private static Bitmap placeholder(int width, int height, int color) {
        // ARGB_8888 uses four bytes per pixel, so each 48x24 badge takes 4,608 bytes and the 24x24
        // icon takes 2,304.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
