/*
 * Immutable record of a view that overlays an ad, with its purpose and a text note;
 * OmSdkManager.addObstructions maps the purpose to the OM SDK enum and skips entries whose view is
 * null.
 */
package jp.co.weltalin.android.ads.sharedlib.omsdk;

import android.view.View;

public class FriendlyObstruction {

    private final View view;
    private final YJFriendlyObstructionType purpose;
    private final String description;

    public FriendlyObstruction(View view, YJFriendlyObstructionType purpose, String description) {
        this.view = view;
        this.purpose = purpose;
        this.description = description;
    }

    /**
     * view to be added
     */
    public View getView() {
        return view;
    }

    /**
     * friendlyObstruction description
     */
    public String getDescription() {
        return description;
    }

    /**
     * purpose of view
     */
    public YJFriendlyObstructionType getPurpose() {
        return purpose;
    }
}
