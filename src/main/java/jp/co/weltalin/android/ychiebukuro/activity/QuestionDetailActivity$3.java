package jp.co.weltalin.android.ychiebukuro.activity;

import java.util.HashMap;

/**
 * Log parameters for a click event; only "type" is set.
 */
class QuestionDetailActivity$3 extends HashMap<String, String> {
    final QuestionDetailActivity activity;

    QuestionDetailActivity$3(QuestionDetailActivity questiondetailactivity) {
        super();
        activity = questiondetailactivity;
        put("type", "click");
    }
}
