/*
 * Builds two notification buttons, search and post, each opening the main activity with extras
 * that tell it which button was pressed, the placeholder text and the scenario id. An empty list
 * comes back when the parameters carry no url.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.YMainActivity;
import jp.co.weltalin.android.ychiebukuro.common.constants.CategoryTitleFormatter;

public class BuzzwordActions extends AbstractHandler {

    private String scenarioId;
    private Map params;
    private String query;
    private Context context;

    public BuzzwordActions(Map params, String query, String scenarioId, Context context) {
        this.params = params;
        this.query = query;
        this.scenarioId = scenarioId;
        this.context = context;
    }

    public List<NotificationCompat.Action> buildActions() {
        List<NotificationCompat.Action> actionsList = new ArrayList<>();
        // Any non-null value is turned into text with toString; a missing or empty url yields an
        // empty list. params itself must be non-null.
        String url = params.get("url") != null ? params.get("url").toString() : "";
        if (TextUtils.isEmpty(url)) {
            return actionsList;
        }
        // One placeholder is computed and shared by both buttons.
        String placeholder = CategoryTitleFormatter.format(context, query);

        Intent searchIntent = new Intent(context, YMainActivity.class);
        // With CLEAR_TOP, a main activity already running in the task is brought forward and the
        // activities above it are finished.
        searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        searchIntent.putExtra("buzzword_from", "from_search_button");
        searchIntent.putExtra("buzzword_url", url);
        searchIntent.putExtra("key_place_holder", placeholder);
        // A null or empty scenario id is sent as an empty string.
        searchIntent.putExtra("_scenario_id", TextUtils.isEmpty(scenarioId) ? "" : scenarioId);
        // Extras are not compared when matching PendingIntents, so the distinct request codes 1005
        // and 1006 keep the two buttons apart; with one code, FLAG_UPDATE_CURRENT would give both
        // the extras of the last one built.
        PendingIntent searchPendingIntent = PendingIntent.getActivity(context, 1005, searchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent postIntent = new Intent(context, YMainActivity.class);
        postIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Only the search button carries the url.
        postIntent.putExtra("buzzword_from", "from_post_button");
        postIntent.putExtra("key_place_holder", placeholder);
        postIntent.putExtra("_scenario_id", TextUtils.isEmpty(scenarioId) ? "" : scenarioId);
        PendingIntent postPendingIntent = PendingIntent.getActivity(context, 1006, postIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Icon id 0 gives the action no icon.
        NotificationCompat.Action searchAction = new NotificationCompat.Action(0, context.getString(R.string.buzzword_search_button), searchPendingIntent);
        NotificationCompat.Action postAction = new NotificationCompat.Action(0, context.getString(R.string.buzzword_post_button), postPendingIntent);
        actionsList.add(searchAction);
        actionsList.add(postAction);

        return actionsList;
    }
}
