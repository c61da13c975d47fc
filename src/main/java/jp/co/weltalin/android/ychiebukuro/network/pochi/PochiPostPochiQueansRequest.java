/*
 * Sends a question id and an answer number to the "pochi" API's "post_pochi_queans" endpoint with
 * an OAuth access token. A builder from newBuilder or create collects qid, anum and the token.
 * build() passes them to the null-checking constructor, and fetch() puts the two numbers into the
 * parameters, makes the call and Gson-parses the body into a PochiPostPochiQueansResponse. All
 * three values are required, so the request carries no optional parameters.
 */
package jp.co.weltalin.android.ychiebukuro.network.pochi;

import com.google.gson.Gson;

import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.pochi2.PochiPostPochiQueansResponse;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * Builderパターンを用いた、PochiPostPochiQueansAPIへのリクエスト.
 */
@EqualsAndHashCode(callSuper = false)
public class PochiPostPochiQueansRequest extends ChiebukuroApiClient
        implements Fetchable<PochiPostPochiQueansResponse> {

    /**
     * Lombok inserts null checks for all three parameters, so build() throws NullPointerException
     * if any of them was left unset.
     */
    @Builder(builderMethodName = "create")
    PochiPostPochiQueansRequest(@NonNull Long qid,
            @NonNull Long anum,
            @NonNull String accessToken) {
        this.qid = qid;
        this.anum = anum;
        this.accessToken = accessToken;
    }

    /**
     * 必須項目を設定済みのBuilderを返す.
     */
    public static PochiPostPochiQueansRequestBuilder newBuilder(String accessToken, Long qid, Long anum) {
        // Sets every required value, so build() can be called directly. The argument order (token,
        // qid, anum) differs from the constructor's order.
        PochiPostPochiQueansRequestBuilder builder = create();
        builder.accessToken(accessToken);
        builder.qid(qid);
        builder.anum(anum);
        return builder;
    }

    @Override
    public io.reactivex.Single<PochiPostPochiQueansResponse> fetch() {
        HttpParameters parameters = new HttpParameters();
        // Both numbers are sent as decimal strings, for example qid 100L and anum 3L give "100"
        // and "3".
        parameters.put("qid", qid.toString());
        parameters.put("anum", anum.toString());
        // The success value is the body parsed by a new default Gson. Nothing is parsed if the
        // call fails.
        return callOAuthApiWithTimeout(
                "pochi",
                "post_pochi_queans",
                accessToken,
                parameters,
                null).map(apiResponse ->
                    new Gson().fromJson(apiResponse.getBody(),
                            PochiPostPochiQueansResponse.class));
    }

    @NonNull private Long qid;
    @NonNull private Long anum;
    @NonNull private String accessToken;
}
