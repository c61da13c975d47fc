/*
 * Sends qid, aid and the optional restype and imagetype to the "answer" / "do_delete_answer"
 * endpoint through callOAuthApiWithTimeout, then parses the JSON reply into
 * AnswerDoDeleteAnswerResponse. The call order matches the other request classes: create with the
 * token and both ids, build, then fetch.
 */
package jp.co.weltalin.android.ychiebukuro.network.answer;

import com.google.gson.Gson;

import jp.co.weltalin.android.ychiebukuro.network.ApiResponse;
import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.answerdopost.AnswerDoDeleteAnswerResponse;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

@Builder
@EqualsAndHashCode(callSuper = false)
public class AnswerDoDeleteAnswerRequest extends ChiebukuroApiClient implements Fetchable<AnswerDoDeleteAnswerResponse> {

    @NonNull
    private Long qid;
    @NonNull
    private Long aid;
    private Integer restype;
    private String imagetype;
    @NonNull
    private String accessToken;

    public static AnswerDoDeleteAnswerRequestBuilder create(String accessToken, Long qid, Long aid) {
        AnswerDoDeleteAnswerRequestBuilder builder = builder();
        builder.accessToken(accessToken);
        builder.qid(qid);
        builder.aid(aid);
        return builder;
    }

    @Override
    public io.reactivex.Single<AnswerDoDeleteAnswerResponse> fetch() {
        HttpParameters queryParameters = new HttpParameters();
        // qid and aid cannot be null here because build already rejected null for them.
        queryParameters.put("qid", qid.toString());
        queryParameters.put("aid", aid.toString());
        if (restype != null) {
            queryParameters.put("restype", restype.toString());
        }
        if (imagetype != null) {
            queryParameters.put("imagetype", imagetype);
        }
        io.reactivex.Single<ApiResponse> response = callOAuthApiWithTimeout("answer", "do_delete_answer", accessToken, queryParameters, null);
        return response.map(apiResponse -> {
            Gson gson = new Gson();
            return gson.fromJson(apiResponse.getBody(), AnswerDoDeleteAnswerResponse.class);
        });
    }
}
