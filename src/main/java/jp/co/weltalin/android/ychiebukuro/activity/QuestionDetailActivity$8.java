package jp.co.weltalin.android.ychiebukuro.activity;

import java.util.HashMap;

/**
 * Log parameters for a nice event, with error set to "0".
 */
class QuestionDetailActivity$8 extends HashMap<String, String> {
    final QuestionDetailActivity activity;

    QuestionDetailActivity$8(QuestionDetailActivity questiondetailactivity) {
        super();
        activity = questiondetailactivity;
        put("type", "nice");
        put("error", "0");
    }
}
