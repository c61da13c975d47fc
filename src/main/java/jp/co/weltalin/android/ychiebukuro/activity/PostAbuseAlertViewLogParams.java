/*
 * Builds the view-log parameter map sent when the abuse alert appears: type=view, an abuse value
 * from the prediction result, and a did value from the selected category and subcategory.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import java.util.HashMap;

import jp.co.weltalin.android.abusesdk.PredictionResult;
import jp.co.weltalin.android.ychiebukuro.common.util.AbuseUtils;

class PostAbuseAlertViewLogParams extends HashMap<String, String> {

    PostAbuseAlertViewLogParams(QuestionPostActivity activity, PredictionResult result) {
        put("type", "view");
        // The result is cast, so it must be a PredictionResult.Abuse; checkAbuse builds this only
        // after that instanceof check.
        put("abuse", AbuseUtils.createAbuseLogValue((PredictionResult.Abuse) result));
        put("did", AbuseUtils.createCategoryIdLogValue(activity.getQuestionSearchModel().getCategory(), activity.getQuestionSearchModel().getSubCategory()));
    }
}
