package jp.co.weltalin.android.ychiebukuro.activity;

import java.util.HashMap;

/**
 * Log parameters for a sym event, with error set to "0".
 */
class QuestionDetailActivity$5 extends HashMap<String, String> {
    final QuestionDetailActivity activity;

    QuestionDetailActivity$5(QuestionDetailActivity questiondetailactivity) {
        super();
        activity = questiondetailactivity;
        put("type", "sym");
        put("error", "0");
    }
}
