/*
 * Log parameter map for a tap on the abuse alert button, holding only type=click.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import java.util.HashMap;

class PostAbuseAlertClickLogParams extends HashMap<String, String> {

    PostAbuseAlertClickLogParams(QuestionPostActivity activity) {
        this.put("type", "click");
    }
}
