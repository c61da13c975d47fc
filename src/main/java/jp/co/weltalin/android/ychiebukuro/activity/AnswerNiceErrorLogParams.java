/*
 * Builds a fixed log map that marks a nice action with type nice and error 1, and keeps a
 * reference to the owning activity.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import java.util.HashMap;

class AnswerNiceErrorLogParams extends HashMap<String, String> {
    final QuestionDetailActivity activity;

    AnswerNiceErrorLogParams(QuestionDetailActivity questiondetailactivity) {
        super();
        activity = questiondetailactivity;
        put("type", "nice");
        put("error", "1");
    }
}
