/*
 * Chooses notification buttons by action name: only "buzzword" produces any, by delegating to
 * BuzzwordActions.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BuzzwordHelper {

    public static List<NotificationCompat.Action> buildActions(String action, Map params, String
            query, String scenarioId, Context context) {
        List<NotificationCompat.Action> actionsList = new ArrayList<NotificationCompat.Action>();
        // A null or unknown action yields an empty, modifiable list rather than null; the buzzword
        // path may also return an empty list when no url is present.
        if (action == null) {
            return actionsList;
        }
        switch (action) {
            case "buzzword":
                BuzzwordActions buzzwordActions =
                        new BuzzwordActions(params, query, scenarioId, context);
                actionsList = buzzwordActions.buildActions();
                break;
            default:
                // nothing to do
        }
        return actionsList;
    }
}
