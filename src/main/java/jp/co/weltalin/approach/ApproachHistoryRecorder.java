/*
 * Reads the JSON payload of a deep-link intent and inspects its history, done and referer fields,
 * all at construction time. Missing keys fall back to 0 or empty strings. A null payload returns
 * before anything is stored, leaving context and intent null. When history is 0, a non-empty done
 * value is checked as an installed package; otherwise a non-empty referer is checked as a URI.
 */
package jp.co.weltalin.approach;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.weltalin.approach.util.IntentUtil;
import jp.co.weltalin.approach.util.UrlUtil;

public class ApproachHistoryRecorder {
    private Context context = null;
    private Intent intent = null;

    /**
     * Initialize Approach History Class
     */
    public ApproachHistoryRecorder(Context context, Intent intent) {
        try {
            JSONObject mdlJson = IntentUtil.parseMdlJson(intent);
            if (mdlJson == null) {
                return;
            }

            // A missing key yields 0, which takes the first branch below.
            final int history = mdlJson.has("history") ? mdlJson.getInt("history") : 0;
            final String src = mdlJson.has("src") ? mdlJson.getString("src") : "";
            final String done = mdlJson.has("done") ? mdlJson.getString("done") : "";
            final String referer = mdlJson.has("referer") ? mdlJson.getString("referer") : "";
            final String identifier = mdlJson.has("identifier") ? mdlJson.getString("identifier")
                    : "";
            final String dlid = mdlJson.has("dlid") ? mdlJson.getString("dlid") : "";

            this.context = context;
            this.intent = intent;

            if (history == 0) {
                if (!TextUtils.isEmpty(done)) {
                    IntentUtil.isAppInstalled(this.context, done);
                } else if (!TextUtils.isEmpty(referer)) {
                    UrlUtil.isUri(referer);
                }
            } else {
                boolean isSynchronized = TextUtils.isEmpty(src);
            }
        } catch (JSONException e) {
            // getInt throws when history is present but cannot be read as a number; the error is
            // logged, not rethrown.
            ApproachLogger.errorWithException("ApproachHistory",
                    "Error parsing JSON!", e);
        }
    }
}
