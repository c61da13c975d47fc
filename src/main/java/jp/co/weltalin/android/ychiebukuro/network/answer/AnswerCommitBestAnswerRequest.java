/*
 * Sends qid, aid and any set optional fields to the "answer" / "commit_best_answer" endpoint
 * through callUploadApi inherited from ChiebukuroApiClient, then parses the JSON reply into
 * AnswerCommitBestAnswerResponse. Callers get a builder from create with the three required
 * values, set optional fields, call build, and then call fetch. fetch turns the fields into query
 * parameters and hands them to the inherited call.
 */
package jp.co.weltalin.android.ychiebukuro.network.answer;

import com.google.gson.Gson;

import jp.co.weltalin.android.ychiebukuro.network.ApiResponse;
import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.answerdopost.AnswerCommitBestAnswerResponse;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

@Builder
@EqualsAndHashCode(callSuper = false)
public class AnswerCommitBestAnswerRequest extends ChiebukuroApiClient implements Fetchable<AnswerCommitBestAnswerResponse> {

    @NonNull
    private Long qid;
    @NonNull
    private Long aid;
    /**
     * Each optional field below becomes a query parameter only when non-null; null leaves that
     * parameter out of the request.
     */
    private Integer extend;
    private String imagetype;
    private String reward;
    private Integer rewardicon;
    private Integer restype;
    private Integer carrier;
    @NonNull
    private String accessToken;

    public static AnswerCommitBestAnswerRequestBuilder create(String accessToken, Long qid, Long aid) {
        AnswerCommitBestAnswerRequestBuilder builder = builder();
        builder.accessToken(accessToken);
        builder.qid(qid);
        builder.aid(aid);
        return builder;
    }

    @Override
    public io.reactivex.Single<AnswerCommitBestAnswerResponse> fetch() {
        HttpParameters queryParameters = new HttpParameters();
        queryParameters.put("qid", qid.toString());
        queryParameters.put("aid", aid.toString());
        if (extend != null) {
            queryParameters.put("extend", extend.toString());
        }
        if (imagetype != null) {
            queryParameters.put("imagetype", imagetype);
        }
        if (reward != null) {
            queryParameters.put("reward", reward);
        }
        if (rewardicon != null) {
            queryParameters.put("rewardicon", rewardicon.toString());
        }
        if (restype != null) {
            queryParameters.put("restype", restype.toString());
        }
        if (carrier != null) {
            queryParameters.put("carrier", carrier.toString());
        }
        // A body that Gson cannot map to the response class makes the map step throw, which
        // surfaces as an error on the returned Single.
        io.reactivex.Single<ApiResponse> response = callUploadApi("answer", "commit_best_answer", accessToken, queryParameters, null);
        return response.map(apiResponse -> {
            Gson gson = new Gson();
            return gson.fromJson(apiResponse.getBody(), AnswerCommitBestAnswerResponse.class);
        });
    }
}
