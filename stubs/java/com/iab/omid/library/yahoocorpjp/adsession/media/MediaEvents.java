/*
 * Stand-in for the OM SDK partner build's MediaEvents: only its creation, which the ads SDK calls
 * for video sessions.
 */
package com.iab.omid.library.yahoocorpjp.adsession.media;

import com.iab.omid.library.yahoocorpjp.adsession.AdSession;
import com.iab.omid.library.yahoocorpjp.adsession.Owner;

public final class MediaEvents {

    private final AdSession adSession;

    private MediaEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static MediaEvents createMediaEvents(AdSession adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        if (adSession.getConfiguration().getMediaEventsOwner() != Owner.NATIVE) {
            throw new IllegalStateException("Media events are not owned by native");
        }
        if (adSession.isStarted() || adSession.isFinished()) {
            throw new IllegalStateException("MediaEvents must be created before the session starts");
        }
        // A second call for one session succeeds here; OM SDK throws once that session has
        // MediaEvents.
        return new MediaEvents(adSession);
    }
}
