package jp.co.weltalin.android.ychiebukuro.activity;

import java.util.HashMap;

/**
 * Log parameters for a sym event, with error set to "0".
 */
class QuestionDetailActivity$5 extends HashMap<String, String> {
    final QuestionDetailActivity activity;

    QuestionDetailActivity$5(QuestionDetailActivity questiondetailactivity) {
        activity = questiondetailactivity;
        super();
        put("type", "sym");
        put("error", "0");
    }
}
