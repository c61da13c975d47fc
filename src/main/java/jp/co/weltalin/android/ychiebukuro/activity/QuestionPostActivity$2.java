package jp.co.weltalin.android.ychiebukuro.activity;

import java.util.HashMap;

/**
 * Event parameters sent when the abuse alert button is tapped.
 */
class QuestionPostActivity$2 extends HashMap<String, String> {

    /**
     * The activity argument is not used.
     */
    QuestionPostActivity$2(QuestionPostActivity activity) {
        this.put("type", "click");
    }
}
