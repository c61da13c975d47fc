/*
 * Stand-in for the OM SDK partner build's AdSession: one measured ad. Keeps the registered view,
 * the friendly obstructions and whether the session has started or finished; nothing is measured
 * or sent.
 */
package com.iab.omid.library.yahoocorpjp.adsession;

import android.view.View;

import com.iab.omid.library.yahoocorpjp.Omid;

import java.util.ArrayList;
import java.util.List;

public final class AdSession {

    private final AdSessionConfiguration configuration;
    private final AdSessionContext context;
    private final List<View> obstructions = new ArrayList<>();
    private View adView;
    private boolean started;
    private boolean finished;
    AdEvents adEvents;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("Configuration and context are required");
        }
        return new AdSession(configuration, context);
    }

    public void registerAdView(View view) {
        if (view == null) {
            throw new IllegalArgumentException("AdView is null");
        }
        if (!finished) {
            adView = view;
        }
    }

    /**
     * The stub ignores detailedReason. The OM SDK also rejects a reason longer than 50 characters
     * or one with characters outside letters, digits and spaces.
     */
    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        if (view == null || purpose == null) {
            throw new IllegalArgumentException("Obstruction view and purpose are required");
        }
        if (!finished && !obstructions.contains(view)) {
            obstructions.add(view);
        }
    }

    public void removeAllFriendlyObstructions() {
        if (!finished) {
            obstructions.clear();
        }
    }

    public void start() {
        if (!finished) {
            started = true;
        }
    }

    public void finish() {
        if (!finished) {
            finished = true;
            adView = null;
            obstructions.clear();
        }
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFinished() {
        return finished;
    }

    public AdSessionConfiguration getConfiguration() {
        return configuration;
    }
}
