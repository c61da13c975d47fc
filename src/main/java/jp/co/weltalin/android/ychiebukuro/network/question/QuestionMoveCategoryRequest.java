/*
 * Builds an OAuth request to the question API's move_category method for one question and parses
 * the JSON reply into a QuestionMoveCategoryResponse. of() presets the required token and qid. The
 * optional cateid, set_sub_cateid and sub_cateid are set on the returned builder before build().
 * fetch() always sends qid and adds each optional value only when it is non-null, and build()
 * throws a NullPointerException if qid or the token is null.
 */
package jp.co.weltalin.android.ychiebukuro.network.question;

import com.google.gson.Gson;

import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.question2.QuestionMoveCategoryResponse;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * @title=質問のカテゴリを設定・変更します
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@EqualsAndHashCode(callSuper = false)
@Builder
public class QuestionMoveCategoryRequest extends ChiebukuroApiClient implements Fetchable<QuestionMoveCategoryResponse> {
    /**
     * @required=true
     * @param=true
     * @summary=移動対象の質問idです
     */
    @NonNull
    private Long qid;

    /**
     * @require=false
     * @param=true
     * @summary=対象カテゴリIDを指定します
     */
    private Long cateid;

    /**
     * @required=false
     * @param=true
     * @summary=サブカテゴリIDの指定時はtrueを指定します
     */
    private Boolean set_sub_cateid;

    /**
     * @required=false
     * @param=true
     * @summary=対象サブカテゴリIDを指定します
     */
    private Long sub_cateid;

    /**
     * @required=true
     */
    @NonNull
    private String accessToken;

    public static QuestionMoveCategoryRequestBuilder of(final String accessToken,
                                                        final Long qid){
        QuestionMoveCategoryRequestBuilder builder = QuestionMoveCategoryRequest.builder();
        builder.accessToken(accessToken);
        builder.qid(qid);
        return builder;
    }

    @Override
    public io.reactivex.Single<QuestionMoveCategoryResponse> fetch() {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.put("qid", qid.toString());

        // A null optional field is left out of the request entirely rather than sent as an empty
        // value, so an unset builder field never reaches the server.
        if (cateid != null) {
            httpParameters.put("cateid", cateid.toString());
        }

        // Boolean.toString yields the literal "true" or "false"; the code does not tie this flag
        // to sub_cateid, so each of the two is sent independently of the other.
        if (set_sub_cateid != null) {
            httpParameters.put("set_sub_cateid", set_sub_cateid.toString());
        }

        if (sub_cateid != null) {
            httpParameters.put("sub_cateid", sub_cateid.toString());
        }

        return callOAuthApiWithTimeout("question", "move_category", accessToken, httpParameters, null)
                .map(apiResponse ->
                        new Gson().fromJson(apiResponse.getBody(), QuestionMoveCategoryResponse.class)
                );
    }
}
