/*
 * Sends the question do_delete call: a Lombok builder collects the question id, access token and
 * optional fields, and fetch() turns them into HTTP parameters, passes them with the token to the
 * inherited OAuth call with timeout, and parses the reply body with Gson into a
 * QuestionDoDeleteResponse.
 */
package jp.co.weltalin.android.ychiebukuro.network.question;

import com.google.gson.Gson;

import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.question2.QuestionDoDeleteResponse;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

import io.reactivex.Single;

/**
 * Lombok generates no static builder() here, so the hand-written one below supplies it; build()
 * throws NullPointerException when qid or accessToken is null.
 */
@EqualsAndHashCode
@Builder(builderClassName = "QuestionDoDeleteRequestBuilder", builderMethodName = "", setterPrefix = "set")
public class QuestionDoDeleteRequest extends ChiebukuroApiClient implements Fetchable<QuestionDoDeleteResponse> {
    @NonNull private Long qid;

    private String cancel_comment;

    private Integer extend;

    private Integer selfdelflg;

    private String imagetype;

    @NonNull private String accessToken;

    public static QuestionDoDeleteRequestBuilder builder() {
        return new QuestionDoDeleteRequestBuilder();
    }

    /**
     * Unlike the confirm request, this leaves selfdelflg unset, so create("t",
     * 123L).build().fetch() sends only qid=123 unless the caller sets optional fields on the
     * returned builder.
     */
    public static QuestionDoDeleteRequestBuilder create(String accessToken, Long qid) {
        QuestionDoDeleteRequestBuilder builder = builder();
        builder.setAccessToken(accessToken);
        builder.setQid(qid);
        return builder;
    }

    @Override
    public Single<QuestionDoDeleteResponse> fetch() {
        HttpParameters httpParameters = new HttpParameters();
        // build() rejects a null qid, so toString() here does not throw.
        httpParameters.put("qid", qid.toString());
        if (cancel_comment != null) {
            httpParameters.put("cancel_comment", cancel_comment);
        }
        if (extend != null) {
            httpParameters.put("extend", extend.toString());
        }
        if (imagetype != null) {
            httpParameters.put("imagetype", imagetype);
        }
        if (selfdelflg != null) {
            httpParameters.put("selfdelflg", selfdelflg.toString());
        }
        // Errors from the call pass through map unchanged, so subscribers receive them directly.
        return callOAuthApiWithTimeout("question", "do_delete", accessToken, httpParameters,
                null).map(
                result -> {
                    QuestionDoDeleteResponse response = new Gson().fromJson(result.getBody(), QuestionDoDeleteResponse.class);
                    return response;
                }
        );
    }
}
