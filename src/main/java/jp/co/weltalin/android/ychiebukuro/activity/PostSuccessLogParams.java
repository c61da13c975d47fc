/*
 * Builds the log parameter map sent after a question posts successfully, from the activity's
 * placeholder fields, abuse alert visibility and current category selection.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.common.util.AbuseUtils;

class PostSuccessLogParams extends HashMap<String, String> {

    PostSuccessLogParams(QuestionPostActivity activity) {
        this.put("success", "true");
        if (!TextUtils.isEmpty(activity.placeholderText)) {
            String ph = activity.placeholderText;
            // Keeps at most the first 10 characters: a 25-character placeholder logs its first 10,
            // and a 6-character one logs all 6.
            this.put("plchdsr", ph.substring(0, ph.length() < 10 ? activity.placeholderText.length() : 10));
        } else {
            // Without a custom placeholder, the random index 0–4 chosen in refreshUserData is
            // logged under a different key.
            this.put("placehd", String.valueOf(activity.placeholderIndex));
        }
        // Whether the abuse alert was showing at posting time.
        this.put("alrt", String.valueOf(activity.abuseAlertLayout.getVisibility() == View.VISIBLE));
        this.put("did", AbuseUtils.createCategoryIdLogValue(activity.getQuestionSearchModel().getCategory(), activity.getQuestionSearchModel().getSubCategory()));
    }
}
