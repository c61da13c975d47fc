package jp.co.weltalin.android.ychiebukuro.activity;

import java.util.HashMap;

/**
 * Log parameters for a sym event, with error set to "1".
 */
class QuestionDetailActivity$6 extends HashMap<String, String> {
    final QuestionDetailActivity activity;

    QuestionDetailActivity$6(QuestionDetailActivity questiondetailactivity) {
        super();
        activity = questiondetailactivity;
        put("type", "sym");
        put("error", "1");
    }
}
