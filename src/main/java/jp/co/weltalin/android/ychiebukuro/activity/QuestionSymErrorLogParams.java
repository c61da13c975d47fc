/*
 * Fills a map of log parameters once, in the constructor, with type "sym" and error "1", and keeps
 * the given activity in a field.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import java.util.HashMap;

/**
 * Log parameters for a sym event, with error set to "1".
 */
class QuestionSymErrorLogParams extends HashMap<String, String> {
    final QuestionDetailActivity activity;

    QuestionSymErrorLogParams(QuestionDetailActivity questiondetailactivity) {
        super();
        activity = questiondetailactivity;
        put("type", "sym");
        put("error", "1");
    }
}
