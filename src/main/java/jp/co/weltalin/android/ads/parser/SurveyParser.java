/*
 * Builds an AdCreative survey from a native ad JSON object. Each entry in "questions" becomes a
 * Group labelled with its text, and each of its "answers" becomes a KeyValue of answer text to
 * URL. Unlike the optional reads, the "text" and "url" reads are strict, so a missing key throws
 * JSONException to the caller.
 */
package jp.co.weltalin.android.ads.parser;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ads.nativead.AdCreative;
import jp.co.weltalin.android.ads.nativead.AdCreative.Group;
import jp.co.weltalin.android.ads.nativead.AdCreative.KeyValue;
import jp.co.weltalin.android.ads.sharedlib.util.JsonUtil;
import jp.co.weltalin.android.ads.sharedlib.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Survey(アンケート)に関するパースを行う.
 *
 */
public final class SurveyParser {

    /**
     * Question(質問)JSONのパース
     * @param jsonObj 広告情報JSONの一部
     * @return AdCreative(Survey)
     * @throws JSONException JSONException
     */
    public static AdCreative parseSurvey(final JSONObject jsonObj) throws JSONException {

        // AdCreative
        AdCreative creative = new AdCreative();

        // Groups
        JSONArray questionArray= JsonUtil.optJsonArray(jsonObj, "questions");
        // Groups are set on the creative only when "questions" exists. Without it the creative
        // keeps its initial groups, while an empty array sets an empty list.
        List<Group> groups = new ArrayList<Group>();
        if (questionArray != null) {
            for (int i = 0; i < questionArray.length(); i++) {

                // Groups keep the order of the questions in the JSON, and answers keep their order
                // in the same way.
                Group group = new Group();

                // question
                group.setLabel(questionArray.getJSONObject(i).getString("text"));
                Logger.logDebug("QuestionText " + group.getLabel());

                // answers
                JSONArray answerArray = JsonUtil.optJsonArray(questionArray.getJSONObject(i), "answers");
                List<KeyValue> answers = new ArrayList<KeyValue>();
                // A question without "answers" still becomes a group, with an empty item list.
                if (answerArray != null) {
                    for (int j = 0; j < answerArray.length(); j++) {
                        KeyValue kv = new KeyValue();
                        // getString throws if "text" or "url" is missing, so one incomplete answer
                        // fails the whole survey instead of being skipped.
                        kv.setKey(answerArray.getJSONObject(j).getString("text"));
                        Logger.logDebug("AnswerText: " + kv.getKey());
                        kv.setValue(answerArray.getJSONObject(j).getString("url"));
                        Logger.logDebug("AnswerURL: " + kv.getValue());
                        answers.add(kv);
                    }
                }
                group.setItems(answers);

                groups.add(group);
            }
            creative.setGroups(groups);
        }
        return creative;
    }

}
