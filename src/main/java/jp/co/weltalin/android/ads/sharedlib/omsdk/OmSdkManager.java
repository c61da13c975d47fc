/*
 * Wraps the OM SDK measurement lifecycle in static methods; the public ones synchronize on this
 * class, and every public method except activate first checks that the SDK is active. Until
 * activate succeeds, those methods return their fallback: the unchanged HTML, null or false.
 * injectJs adds the library script to ad HTML. registerView builds a session configuration and a
 * web or native context, registers the view, adds friendly obstructions and starts the session,
 * then returns an OmSdkSession that carries the session and its ad events. sendImpression,
 * resumeMeasurement and clearObstructions act on that session until finishMeasurement ends it and
 * clears its fields.
 */
package jp.co.weltalin.android.ads.sharedlib.omsdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.yahoocorpjp.Omid;
import com.iab.omid.library.yahoocorpjp.ScriptInjector;
import com.iab.omid.library.yahoocorpjp.adsession.AdEvents;
import com.iab.omid.library.yahoocorpjp.adsession.AdSession;
import com.iab.omid.library.yahoocorpjp.adsession.AdSessionConfiguration;
import com.iab.omid.library.yahoocorpjp.adsession.AdSessionContext;
import com.iab.omid.library.yahoocorpjp.adsession.CreativeType;
import com.iab.omid.library.yahoocorpjp.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.yahoocorpjp.adsession.ImpressionType;
import com.iab.omid.library.yahoocorpjp.adsession.Owner;
import com.iab.omid.library.yahoocorpjp.adsession.Partner;
import com.iab.omid.library.yahoocorpjp.adsession.VerificationScriptResource;
import com.iab.omid.library.yahoocorpjp.adsession.media.MediaEvents;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ads.sharedlib.util.Logger;

public final class OmSdkManager {

    /**
     * Inject the OM SDK js
     *
     * @param jsLibrary           script text of js library
     * @param adResponseHtml      html of ad response data
     * @return the adsresponsehtml data which has been injected the OM SDK js
     */
    public static synchronized String injectJs(String jsLibrary, String adResponseHtml) {

        if (!isActivated()) {
            return adResponseHtml;
        }

        // Null or empty inputs also pass the HTML through unchanged; only the injector call below
        // can alter it.
        if (TextUtils.isEmpty(jsLibrary) || TextUtils.isEmpty(adResponseHtml)) {
            Logger.logError("InjectOmsdkJs failed due to null OM SDK JS or null adResponseHtml.");
            return adResponseHtml;
        }

        // If the injector throws, the assignment never happens and the original HTML is returned
        // after the exception is logged.
        try {
            // inject the OM SDK JS into the ad html
            adResponseHtml = ScriptInjector.injectScriptContentIntoHtml(jsLibrary, adResponseHtml);
        } catch (IllegalArgumentException illegalArgumentException) {
            logError(illegalArgumentException, "injecting OM SDK js");
        } catch (IllegalStateException illegalArgumentException) {
            logError(illegalArgumentException, "injecting OM SDK js");
        }

        Logger.logDebug("OM SDK JS has been injected to adResponseHtml successfully.");
        return adResponseHtml;
    }

    /**
     * Register the view for measurement
     *
     * @param view                view to measure
     * @param adResourceOwnerIsPartner whether the ad events are owned by javascript
     * @param videoPlayer         whether this view is used to play the video
     * @param partnerVersion      partner sdk version
     * @param verificationScriptList    verificationScript list
     * @param context             context
     * @param contentUrl          content url
     * @param slotId              slot id
     * @return session
     */
    public static synchronized OmSdkSession registerView(View view,
            boolean adResourceOwnerIsPartner, boolean videoPlayer, String partnerVersion,
                    List<VerificationScript> verificationScriptList, String context, String contentUrl, String slotId,
                            FriendlyObstruction... friendlyObstructions) {

        // Each failed step returns null: an inactive SDK, an empty partner version, no
        // configuration, no context, or an IllegalArgumentException from the SDK.
        if (!isActivated()) {
            return null;
        }

        if (TextUtils.isEmpty(partnerVersion)) {
            Logger.logError("OM SDK RegisterView failed due to null or empty version.");
            return null;
        }

        // session configuration
        AdSessionConfiguration sessionConfiguration = createSessionConfig(view, adResourceOwnerIsPartner, videoPlayer);
        if (sessionConfiguration == null) {
            Logger.logError("OM SDK RegisterView failed due to the failure of AdSessionConfiguration creation.");
            return null;
        }

        try {

            // partner info
            Partner partnerInfo = Partner.createPartner("Yahoocorpjp", partnerVersion);

            AdSessionContext sessionContext = null;

            // session context
            if (view instanceof WebView) {
                Logger.logDebug("The target View of registerView is WebView.");
                sessionContext = createWebContext(partnerInfo, (WebView) view, context, contentUrl);
            } else {
                Logger.logDebug("The target View of registerView is not WebView.");
                sessionContext = createNativeContext(partnerInfo, verificationScriptList, context, contentUrl, slotId);
            }

            if (sessionContext == null) {
                Logger.logError("OM SDK RegisterView failed due to the failure of AdSessionContext creation.");
                return null;
            }

            OmSdkSession omSdkSession = new OmSdkSession();

            // create ad session
            AdSession adSession = AdSession.createAdSession(sessionConfiguration, sessionContext);

            // main view
            adSession.registerAdView(view);
            // Storing the AdSession here is what lets addObstructions and startSession pass their
            // isSessionValid checks.
            omSdkSession.setAdSession(adSession);

            // add friendly obstructions before start.
            if (friendlyObstructions != null) {
                addObstructions(omSdkSession, friendlyObstructions);
                Logger.logDebug("AddFriendlyObstruction before OM SDK registerView complete.");
            } else {
                Logger.logDebug("AddFriendlyObstruction was skipped.");
            }

            // A null from startSession is passed straight to the caller.
            OmSdkSession startedSession = startSession(omSdkSession, videoPlayer);

            Logger.logDebug("OM SDK start success.");
            return startedSession;
        } catch (IllegalArgumentException illegalArgumentException) {
            logError(illegalArgumentException, "registering an Ad view");
        }

        return null;
    }

    /**
     * Creates the event objects and then starts the session; the video flag decides whether
     * MediaEvents are created at all. Either SDK exception makes it return null instead of the
     * session.
     */
    private static OmSdkSession startSession(OmSdkSession omSdkSession, boolean videoPlayer) {

        if (!isActivated()) {
            return null;
        }

        if (!isSessionValid(omSdkSession)) {
            return null;
        }

        AdSession adSession = omSdkSession.getAdSession();

        try {
            // create media event source
            if (videoPlayer) {
                // MediaEvents are created only for video sessions, which matches the NATIVE media
                // events owner that createSessionConfig sets for video.
                MediaEvents mediaEvent = MediaEvents.createMediaEvents(adSession);
                omSdkSession.setMediaEvents(mediaEvent);
                Logger.logDebug("OM SDK createMediaEvents complete.");
            }

            // create ad event source
            AdEvents adEvents = AdEvents.createAdEvents(adSession);
            omSdkSession.setAdEvents(adEvents);

            // start the session
            adSession.start();
        } catch (IllegalArgumentException illegalArgumentException) {
            logError(illegalArgumentException, "starting ad session");
            return null;
        } catch (IllegalStateException illegalStateException) {
            logError(illegalStateException, "starting ad session");
            return null;
        }

        return omSdkSession;
    }


    /**
     * Send Impression
     *
     * @param omSdkSession    session
     * @param videoPlayer whether this session is used to play video
     * @return whether send impression successfully
     */
    public static synchronized boolean sendImpression(OmSdkSession omSdkSession, boolean videoPlayer) {

        if (!isActivated()) {
            return false;
        }

        if (omSdkSession == null) {
            Logger.logError("The supplied OM SDK session is null.");
            return false;
        }

        // A session whose adEvents is null cannot send events; finishMeasurement clears adEvents,
        // so calling this after finishing returns false.
        if (omSdkSession.getAdEvents() == null) {
            Logger.logError("The supplied OM SDK session's ad event is null.");
            return false;
        }

        AdEvents adEvents = omSdkSession.getAdEvents();

        try {
            // For non-video sessions the loaded event is sent right before the impression; video
            // sessions send only the impression here.
            if (!videoPlayer) {
                adEvents.loaded();
            }
            adEvents.impressionOccurred();
        } catch (IllegalStateException illegalStateException) {
            logError(illegalStateException, "sending impression");
            return false;
        }

        Logger.logDebug("OM SDK Impression success.");
        return true;
    }

    /**
     * remove all friendly obstructions of the session
     *
     * @param omSdkSession session
     * @return whether clear all friendly obstructions
     */
    public static synchronized boolean clearObstructions(OmSdkSession omSdkSession) {

        if (!isActivated()) {
            return false;
        }

        if (!isSessionValid(omSdkSession)) {
            return false;
        }

        AdSession adSession = omSdkSession.getAdSession();

        try {
            // Removes every friendly obstruction on the session, including those added in
            // registerView; resumeMeasurement relies on this before adding the new set.
            adSession.removeAllFriendlyObstructions();
        } catch (IllegalArgumentException illegalArgumentException) {
            logError(illegalArgumentException, "removing all friendlyObstructions");
            return false;
        }

        Logger.logDebug("OM SDK removeAllFriendlyObstructions complete.");
        return true;
    }

    /**
     * resume measurement after pause
     *
     * @param omSdkSession    session
     * @param view        the measured view must be the same as registerView
     * @return whether measurement resume successfully
     */
    public static synchronized boolean resumeMeasurement(OmSdkSession omSdkSession, View view, FriendlyObstruction... friendlyObstructions) {

        if (!isActivated()) {
            return false;
        }

        if (omSdkSession == null) {
            Logger.logError("The supplied OM SDK session is null.");
            return false;
        }

        try {

            if (omSdkSession.getAdSession() != null) {
                // main view
                omSdkSession.getAdSession().registerAdView(view);
                // remove all friendly obstruction on resume
                if (clearObstructions(omSdkSession)) {
                    Logger.logDebug("All added FriendlyObstructions has been removed before OM SDK resume.");
                } else {
                    Logger.logError("Failed to removeAllFriendlyObstructions before OM SDK resume.");
                }
            } else {
                Logger.logError("OM SDK Resume failed due to null AdSession.");
                return false;
            }

            // add friendly obstructions on resume.
            if (friendlyObstructions != null) {
                // Each obstruction is added in its own call, so a null or failing entry does not
                // stop the others, and failures inside addObstructions do not change this method's
                // result.
                for(FriendlyObstruction friendlyObstruction : friendlyObstructions) {
                    addObstructions(omSdkSession, friendlyObstruction);
                }
                Logger.logDebug("AddFriendlyObstruction before OM SDK resume complete.");
            } else {
                Logger.logDebug("AddFriendlyObstruction was skipped.");
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            logError(illegalArgumentException, "resuming a measurement");
            return false;
        }

        Logger.logDebug("OM SDK Resume success.");
        return true;
    }

    /**
     * finish the measurement
     *
     * @param omSdkSession session
     * @return whether finish successfully
     */
    public static synchronized boolean finishMeasurement(OmSdkSession omSdkSession) {

        if (!isActivated()) {
            return false;
        }

        if (omSdkSession == null) {
            return false;
        }

        // finish() runs only while an AdSession exists, and the field is nulled right after, so a
        // second finishMeasurement call skips it and still returns true.
        if (omSdkSession.getAdSession() != null) {
            omSdkSession.getAdSession().finish();
            omSdkSession.setAdSession(null);
        }
        // Clearing adEvents makes later sendImpression calls return false instead of reaching a
        // finished session.
        omSdkSession.setAdEvents(null);
        omSdkSession.setMediaEvents(null);

        Logger.logDebug("OM SDK Finish success.");
        return true;
    }

    /**
     * start activate omid
     *
     * @param context context
     * @return whether activate successfully
     */
    public static synchronized boolean activate(Context context) {

        // An already active SDK returns true before the context is checked, so a null context is
        // accepted in that case.
        if (Omid.isActive()) {
            Logger.logDebug("OM SDK has already been activated.");
            return true;
        }

        if (context == null) {
            Logger.logError("Failed to activate OM SDK due to null context.");
            return false;
        }

        // Only IllegalArgumentException is caught; a failure is logged twice, once with the
        // exception type and once plainly.
        try {
            Omid.activate(context);
            Logger.logDebug("OM SDK has been activated successfully.");
            return true;
        } catch (IllegalArgumentException illegalArgumentException) {
            logError(illegalArgumentException, "checking OM SDK Activate status");
            Logger.logError("Failed to activate OM SDK.");
            return false;
        }
    }

    /**
     * add obstruction
     *
     * @param omSdkSession    session
     * @param friendlyObstruction obstruction info
     * @return whether add obstruction successfully
     */
    public static synchronized boolean addObstructions(OmSdkSession omSdkSession, FriendlyObstruction... friendlyObstruction) {

        if (!isActivated()) {
            return false;
        }

        if (!isSessionValid(omSdkSession)) {
            return false;
        }

        // A null varargs array is rejected, while null elements or null views are only skipped; an
        // empty array adds nothing and still returns true.
        if (friendlyObstruction == null) {
            Logger.logError("The supplied obstruction is null.");
            return false;
        }

        try {
            for (FriendlyObstruction obstruction : friendlyObstruction) {
                if (obstruction == null || obstruction.getView() == null) {
                    Logger.logError("AddFriendlyObstruction was skipped due to the supplied view is null.");
                    continue;
                }

                // obstruction purpose
                FriendlyObstructionPurpose mPurpose;

                // CLOSE_AD, VIDEO_CONTROLS and NOT_VISIBLE map to the SDK constants of the same
                // name; any other constant becomes OTHER.
                switch (obstruction.getPurpose()) {

                    case CLOSE_AD:
                        mPurpose = FriendlyObstructionPurpose.CLOSE_AD;
                        break;

                    case VIDEO_CONTROLS:
                        mPurpose = FriendlyObstructionPurpose.VIDEO_CONTROLS;
                        break;

                    case NOT_VISIBLE:
                        mPurpose = FriendlyObstructionPurpose.NOT_VISIBLE;
                        break;

                    default:
                        mPurpose = FriendlyObstructionPurpose.OTHER;
                        break;
                }

                // add obstruction
                omSdkSession.getAdSession().addFriendlyObstruction(obstruction.getView(),
                        mPurpose,
                        obstruction.getDescription());
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            logError(illegalArgumentException, "adding friendlyObstructions");
            return false;
        }

        Logger.logDebug("OM SDK addFriendlyObstruction complete.");
        return true;
    }

    // create ad session configuration
    private static AdSessionConfiguration createSessionConfig(View view,
                                         boolean adResourceOwnerIsPartner, boolean videoPlayer) {

        if (!isActivated()) {
            return null;
        }

        if (view == null) {
            Logger.logError("CreateAdSessionConfiguration returned null due to null target view.");
            return null;
        }

        try {

            AdSessionConfiguration sessionConfiguration;

            // media event source
            Owner mediaEventsOwner = videoPlayer ? Owner.NATIVE : Owner.NONE;

            // ad event source
            Owner adEventTrigger = adResourceOwnerIsPartner ? Owner.JAVASCRIPT : Owner.NATIVE;

            // creative type
            CreativeType creativeType;
            if (videoPlayer) {
                creativeType = CreativeType.VIDEO;
            } else if (view instanceof WebView) {
                creativeType = CreativeType.HTML_DISPLAY;
            } else {
                creativeType = CreativeType.NATIVE_DISPLAY;
            }

            // default impression
            sessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(creativeType,
                    ImpressionType.BEGIN_TO_RENDER, adEventTrigger, mediaEventsOwner, false);

            return sessionConfiguration;
        } catch (IllegalArgumentException illegalArgumentException) {
            logError(illegalArgumentException, "creating ad session configuration");
        }

        return null;
    }

    // web ad
    private static AdSessionContext createWebContext(Partner partnerInfo, WebView webView,
                                                        String customReferenceData, String contentUrl) {

        if (!isActivated()) {
            return null;
        }

        try {
            // customReferenceData and contentUrl go to the SDK as given, with no checks here; an
            // SDK IllegalArgumentException yields null.
            AdSessionContext sessionContext = AdSessionContext.createHtmlAdSessionContext(partnerInfo, webView, customReferenceData, contentUrl);

            return sessionContext;
        } catch (IllegalArgumentException illegalArgumentException) {
            logError(illegalArgumentException, "creating web view ad session context");
        }

        return null;
    }

    // native ad
    private static AdSessionContext createNativeContext(Partner partnerInfo,
           List<VerificationScript> verificationScriptList,
                            String customReferenceData, String contentUrl, String slotId) {

        if (!isActivated()) {
            return null;
        }

        // Only a null or empty list is rejected here; a list whose entries are all skipped in
        // toVerificationResources still reaches the SDK as an empty resource list.
        if (verificationScriptList == null || verificationScriptList.size() == 0) {
            Logger.logError("CreateNativeAdSessionContext returned null due to null or empty VerificationScriptList.");
            return null;
        }

        AdSessionContext sessionContext = null;

        try {
            // create verification script list
            List<VerificationScriptResource> verificationResources;

            verificationResources = toVerificationResources(verificationScriptList);

            // create context
            sessionContext = AdSessionContext.createNativeAdSessionContext(partnerInfo,
                    slotId, verificationResources, customReferenceData, contentUrl);

            Logger.logDebug("OM SDK CreateNativeAdSessionContext complete.");
            return sessionContext;
        } catch (IllegalArgumentException illegalArgumentException) {
            logError(illegalArgumentException, "creating native ad session");
        }

        return null;
    }

    private static List<VerificationScriptResource> toVerificationResources(List<VerificationScript> verificationScriptList) {

        List<VerificationScriptResource> verificationResources = new ArrayList<>();

        // When the SDK is inactive the result is null, not the empty list allocated above.
        if (!isActivated()) {
            return null;
        }

        try {

            for (VerificationScript verificationScript : verificationScriptList) {

                // Entries without a URL are skipped and the loop continues with the next one.
                if (verificationScript == null || TextUtils.isEmpty(verificationScript.getUrl())) {
                    Logger.logError("CreateVerificationScriptResource skipped due to null VerificationScript.");
                    continue;
                }

                // verification script
                URL url = new URL(verificationScript.getUrl());

                // vendor key
                String vendorKey = verificationScript.getVendorKey();

                // params
                String params = verificationScript.getParams();

                // parameters are passed only when params are given
                VerificationScriptResource verificationResource;
                // Vendor key and params reach the SDK only when params is non-empty; otherwise the
                // resource is built from the URL alone.
                if (!TextUtils.isEmpty(params)) {
                    verificationResource = VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey, url, params);
                } else if (!TextUtils.isEmpty(vendorKey)) {
                    verificationResource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(url);
                } else {
                    verificationResource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(url);
                }

                // add verification script resource
                verificationResources.add(verificationResource);
            }
        } catch (MalformedURLException malformedURLException) {
            logError(malformedURLException, "creating verification script resource");
        } catch (IllegalArgumentException illegalArgumentException) {
            logError(illegalArgumentException, "creating verification script resource");
        }

        return verificationResources;
    }

    /**
     * Queries Omid.isActive() on every call instead of caching it, and logs an error each time it
     * is false.
     */
    private static boolean isActivated() {
        boolean flag = Omid.isActive();
        if (!flag) {
            Logger.logError("Measurement method called before OM SDK activation.");
        }
        return flag;
    }

    /**
     * Checks both the wrapper and its AdSession, since finishMeasurement nulls the AdSession but
     * leaves the wrapper in the caller's hands.
     */
    private static boolean isSessionValid(OmSdkSession omSdkSession) {
        if (omSdkSession == null) {
            Logger.logError("The supplied OM SDK session is null.");
            return false;
        }

        if (omSdkSession.getAdSession() == null) {
            Logger.logError("The supplied OM SDK Ad session is null");
            return false;
        }
        return true;
    }

    /**
     * Builds a message such as "Failed to execute starting ad session due to the OM SDK throwing
     * IllegalStateException"; the exception's own message and stack trace are not logged.
     */
    private static void logError(Exception exception, String str) {

        String type;

        if (exception instanceof IllegalStateException) {
            type = "IllegalStateException";
        } else if (exception instanceof IllegalArgumentException) {
            type = "IllegalArgumentException";
        } else if (exception instanceof MalformedURLException){
            type = "MalformedURLException";
        } else {
            type = "Exception";
        }

        Logger.logError("Failed to execute " + str + " due to the OM SDK throwing "
                + type);
    }
}
