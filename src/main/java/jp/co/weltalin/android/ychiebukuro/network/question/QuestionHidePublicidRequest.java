/*
 * Builds an OAuth request that calls the question API's hide_publicid method for one question and
 * turns the JSON body into a QuestionHidePublicidResponse. Callers get a builder from of() with
 * the token and qid already set, call build(), then subscribe to the Single returned by fetch().
 * Both fields are @NonNull, so the Lombok constructor behind build() throws a NullPointerException
 * when either is missing.
 */
package jp.co.weltalin.android.ychiebukuro.network.question;

import com.google.gson.Gson;

import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.question2.QuestionHidePublicidResponse;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * @title=質問のpublicidを非表示にします
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@EqualsAndHashCode(callSuper = false)
@Builder
public class QuestionHidePublicidRequest extends ChiebukuroApiClient implements Fetchable<QuestionHidePublicidResponse> {
    /**
     * @required=true
     * @param=true
     * @summary=対象の質問のQID
     */
    @NonNull
    private Long qid;

    /**
     * @required=true
     */
    @NonNull
    private String accessToken;

    public static QuestionHidePublicidRequestBuilder of(final String accessToken,
                                                        final Long qid) {
        QuestionHidePublicidRequestBuilder builder = QuestionHidePublicidRequest.builder();
        builder.accessToken(accessToken);
        builder.qid(qid);
        return builder;
    }

    @Override
    public io.reactivex.Single<QuestionHidePublicidResponse> fetch() {
        HttpParameters httpParameters = new HttpParameters();
        // qid is the only entry in the parameter map; the token is passed to
        // callOAuthApiWithTimeout on its own rather than as a parameter.
        httpParameters.put("qid", qid.toString());
        return callOAuthApiWithTimeout("question", "hide_publicid", accessToken, httpParameters, null)
                .map(apiResponse ->
                        new Gson().fromJson(apiResponse.getBody(), QuestionHidePublicidResponse.class)
                );
    }
}
