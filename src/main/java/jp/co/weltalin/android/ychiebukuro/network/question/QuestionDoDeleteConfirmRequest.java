/*
 * Sends the question do_delete_confirm call: a Lombok builder collects the question id, access
 * token and optional fields, and fetch() turns them into HTTP parameters, passes them with the
 * token to the inherited OAuth call with timeout, and parses the reply body with Gson into a
 * QuestionDoDeleteConfirmResponse.
 */
package jp.co.weltalin.android.ychiebukuro.network.question;

import com.google.gson.Gson;

import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.question2.QuestionDoDeleteConfirmResponse;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

import io.reactivex.Single;

/**
 * With builderMethodName empty, Lombok generates no static builder(), so the hand-written one
 * below supplies it; builder setters are named setQid, setAccessToken and so on, and build()
 * throws NullPointerException if qid or accessToken is null.
 */
@EqualsAndHashCode
@Builder(builderClassName = "QuestionDoDeleteConfirmRequestBuilder", builderMethodName = "", setterPrefix = "set")
public class QuestionDoDeleteConfirmRequest extends ChiebukuroApiClient implements Fetchable<QuestionDoDeleteConfirmResponse> {
    @NonNull private Long qid;

    private String cancel_comment;

    private Integer extend;

    private String imagetype;

    private Integer selfdelflg;

    @NonNull private String accessToken;

    public static QuestionDoDeleteConfirmRequestBuilder builder() {
        return new QuestionDoDeleteConfirmRequestBuilder();
    }

    /**
     * Prefills the values the confirm step needs, with status autoboxed into selfdelflg; for
     * example create("t", 123L, 1).build().fetch() sends qid=123 and selfdelflg=1 and no other
     * optional parameter.
     */
    public static QuestionDoDeleteConfirmRequestBuilder create(String accessToken, Long qid, int status) {
        QuestionDoDeleteConfirmRequestBuilder builder = builder();
        builder.setAccessToken(accessToken);
        builder.setQid(qid);
        builder.setSelfdelflg(status);
        return builder;
    }

    @Override
    public Single<QuestionDoDeleteConfirmResponse> fetch() {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.put("qid", qid.toString());
        // Each optional field left null is omitted from the request rather than sent as an empty
        // value.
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
        return callOAuthApiWithTimeout("question", "do_delete_confirm", accessToken, httpParameters,
                null).map(
                result -> {
                    // Gson maps the JSON body onto the response class's fields by name.
                    QuestionDoDeleteConfirmResponse response = new Gson().fromJson(result.getBody(), QuestionDoDeleteConfirmResponse.class);
                    return response;
                }
        );
    }
}
