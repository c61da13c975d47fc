/*
 * Sends a single question id to the "pochi" API's "post_nice_que" endpoint with an OAuth access
 * token. Callers get a builder from newBuilder (or create), call build(), which runs the
 * constructor, and then subscribe to fetch(). fetch() sends the id and Gson-parses the response
 * body into a PochiPostNiceQueResponse.
 */
package jp.co.weltalin.android.ychiebukuro.network.pochi;

import com.google.gson.Gson;

import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.pochi2.PochiPostNiceQueResponse;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * Builderパターンを用いた、PochiPostNiceQueAPIへのリクエスト.
 */
@EqualsAndHashCode(callSuper = false)
public class PochiPostNiceQueRequest extends ChiebukuroApiClient
        implements Fetchable<PochiPostNiceQueResponse> {

    @Builder(builderMethodName = "create")
    PochiPostNiceQueRequest(@NonNull Long qid,
            @NonNull String accessToken) {
        this.qid = qid;
        this.accessToken = accessToken;
    }

    /**
     * 必須項目を設定済みのBuilderを返す.
     */
    public static PochiPostNiceQueRequestBuilder newBuilder(String accessToken, Long qid) {
        // The token comes first here, unlike the constructor's order. The returned builder already
        // holds both required values, so build() can follow directly.
        PochiPostNiceQueRequestBuilder builder = create();
        builder.accessToken(accessToken);
        builder.qid(qid);
        return builder;
    }

    @Override
    public io.reactivex.Single<PochiPostNiceQueResponse> fetch() {
        HttpParameters parameters = new HttpParameters();
        // The id goes out as decimal text, for example 12345L becomes "12345".
        parameters.put("qid", qid.toString());
        // The map step runs only when the call succeeds, and it parses the raw body with a new
        // default Gson instance.
        return callOAuthApiWithTimeout(
                "pochi",
                "post_nice_que",
                accessToken,
                parameters,
                null).map(apiResponse ->
                    new Gson().fromJson(apiResponse.getBody(),
                            PochiPostNiceQueResponse.class));
    }

    @NonNull private Long qid;
    @NonNull private String accessToken;
}
