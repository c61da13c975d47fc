/*
 * Builds the view for one ad. The type string picks the builder, and for plain banners the ad's
 * template code must also match. A null ad, an unknown type or an unknown template is logged and
 * yields null instead of a view.
 */
package jp.co.weltalin.android.ads.banner2;

import android.content.Context;
import android.view.View;

import jp.co.weltalin.android.ads.nativead.AdData;
import jp.co.weltalin.android.ads.sharedlib.util.Logger;

public final class AdViewFactory {

    public static View createAdView(
            Context context, AdData adData, String adType,
            boolean isAdjustViewSize, AdViewListener listener
    ) {
        if (adData == null) {
            Logger.logWarning("AdViewData is null");
            return null;
        }

        // Type strings are matched exactly. "ydn_banner" goes to AdViewBuilder with the
        // size-adjust flag, while the "flyer" path ignores that flag.
        if (adType.equals("ydn_banner")) {
            AdViewBuilder adViewBuilder =
                    new AdViewBuilder(context, adData, isAdjustViewSize, listener);
            return adViewBuilder.createAdView();
        } else if (adType.equals("banner")) {
            String templateCode = adData.getTemplateCode();
            if ("flyer".equals(templateCode)) {
                FlyerBannerView bannerView = new FlyerBannerView(context, adData, listener);
                return bannerView.createView();
            } else {
                Logger.logWarning("Invalid TemplateCode : " + adData.getTemplateCode());
                return null;
            }
        }

        Logger.logWarning("Invalid AdType : " + adType);
        return null;
    }
}
