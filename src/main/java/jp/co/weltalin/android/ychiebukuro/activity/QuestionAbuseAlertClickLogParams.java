/*
 * Builds a fixed log map whose only entry is type click, and keeps a reference to the owning
 * activity.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import java.util.HashMap;

class QuestionAbuseAlertClickLogParams extends HashMap<String, String> {
    final QuestionDetailActivity activity;

    QuestionAbuseAlertClickLogParams(QuestionDetailActivity questiondetailactivity) {
        super();
        activity = questiondetailactivity;
        put("type", "click");
    }
}
