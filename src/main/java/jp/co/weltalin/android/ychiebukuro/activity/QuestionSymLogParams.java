/*
 * Fills a map of log parameters once, in the constructor, with type "sym" and error "0", and keeps
 * the given activity in a field.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import java.util.HashMap;

/**
 * Log parameters for a sym event, with error set to "0".
 */
class QuestionSymLogParams extends HashMap<String, String> {
    final QuestionDetailActivity activity;

    QuestionSymLogParams(QuestionDetailActivity questiondetailactivity) {
        super();
        activity = questiondetailactivity;
        put("type", "sym");
        put("error", "0");
    }
}
