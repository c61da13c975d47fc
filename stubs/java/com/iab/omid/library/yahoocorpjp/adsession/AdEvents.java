/*
 * Stand-in for the OM SDK partner build's AdEvents: the loaded and impression events of one
 * session, with the order checks a session needs (one AdEvents per session, events only while it
 * runs, each event once).
 */
package com.iab.omid.library.yahoocorpjp.adsession;

public final class AdEvents {

    private final AdSession adSession;
    private boolean loaded;
    private boolean impression;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        if (adSession.adEvents != null) {
            throw new IllegalStateException("AdEvents already exists for AdSession");
        }
        if (adSession.isFinished()) {
            throw new IllegalStateException("AdSession is finished");
        }
        adSession.adEvents = new AdEvents(adSession);
        return adSession.adEvents;
    }

    public void loaded() {
        checkRunning();
        if (loaded) {
            throw new IllegalStateException("Loaded event can only be sent once");
        }
        loaded = true;
    }

    public void impressionOccurred() {
        checkRunning();
        if (!impression) {
            impression = true;
        }
    }

    private void checkRunning() {
        if (!adSession.isStarted() || adSession.isFinished()) {
            throw new IllegalStateException("AdSession is not started or already finished");
        }
    }
}
