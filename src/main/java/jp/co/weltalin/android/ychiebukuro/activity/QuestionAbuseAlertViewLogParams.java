/*
 * Builds a log map for a viewed abuse alert: type view, an abuse value taken from the prediction
 * result, and a did value taken from the question's category pair.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import java.util.HashMap;

import jp.co.weltalin.android.abusesdk.PredictionResult;
import jp.co.weltalin.android.ychiebukuro.common.util.AbuseUtils;

class QuestionAbuseAlertViewLogParams extends HashMap<String, String> {
    final QuestionDetailActivity activity;
    final PredictionResult abuseSource;

    QuestionAbuseAlertViewLogParams(QuestionDetailActivity questiondetailactivity, PredictionResult result) {
        super();
        activity = questiondetailactivity;
        abuseSource = result;
        put("type", "view");
        // The result is cast to PredictionResult.Abuse, so passing any other subtype throws
        // ClassCastException.
        put("abuse", AbuseUtils.createAbuseLogValue((PredictionResult.Abuse) abuseSource));
        // activity.question must already be set when this map is built, or the lookup throws
        // NullPointerException.
        put("did", AbuseUtils.createCategoryIdLogValue(activity.question.getCategory(), activity.question.getSubCategory()));
    }
}
