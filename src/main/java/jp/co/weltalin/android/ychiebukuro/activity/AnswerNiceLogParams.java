/*
 * Builds a fixed log map that marks a nice action with type nice and error 0, and keeps a
 * reference to the owning activity.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import java.util.HashMap;

class AnswerNiceLogParams extends HashMap<String, String> {
    final QuestionDetailActivity activity;

    AnswerNiceLogParams(QuestionDetailActivity questiondetailactivity) {
        super();
        activity = questiondetailactivity;
        put("type", "nice");
        put("error", "0");
    }
}
