package jp.co.weltalin.android.ads.sharedlib.omsdk;

import android.view.View;

/**
 * One view to register with a session as a friendly obstruction, with its purpose and description.
 */
public class FriendlyObstruction {

    /**
     * view to be added
     */
    public View getView() {
        throw null;
    }

    /**
     * friendlyObstruction description
     */
    public String getDescription() {
        throw null;
    }

    /**
     * purpose of view
     */
    public YJFriendlyObstructionType getPurpose() {
        throw null;
    }
}
