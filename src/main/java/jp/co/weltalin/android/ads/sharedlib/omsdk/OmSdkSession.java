/*
 * Mutable state for one measurement session, filled by OmSdkManager: registerView sets the
 * AdSession and AdEvents, and finishMeasurement nulls both, so later impression, obstruction and
 * resume calls on the same object return false.
 */
package jp.co.weltalin.android.ads.sharedlib.omsdk;

import com.iab.omid.library.yahoocorpjp.adsession.AdEvents;
import com.iab.omid.library.yahoocorpjp.adsession.AdSession;
import com.iab.omid.library.yahoocorpjp.adsession.media.MediaEvents;

public class OmSdkSession {

    private AdSession adSession = null;
    private AdEvents adEvents = null;

    public void setAdSession(AdSession adSession) {
        this.adSession = adSession;
    }

    public AdSession getAdSession() {
        return adSession;
    }

    public AdEvents getAdEvents() {
        return adEvents;
    }

    public void setAdEvents(AdEvents adEvents) {
        this.adEvents = adEvents;
    }

    // media events are not kept
    public void setMediaEvents(MediaEvents mediaEvents) {
    }
}
