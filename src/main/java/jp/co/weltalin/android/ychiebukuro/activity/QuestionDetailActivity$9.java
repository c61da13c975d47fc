package jp.co.weltalin.android.ychiebukuro.activity;

import java.util.HashMap;

/**
 * Log parameters for a nice event, with error set to "1".
 */
class QuestionDetailActivity$9 extends HashMap<String, String> {
    final QuestionDetailActivity activity;

    QuestionDetailActivity$9(QuestionDetailActivity questiondetailactivity) {
        super();
        activity = questiondetailactivity;
        put("type", "nice");
        put("error", "1");
    }
}
