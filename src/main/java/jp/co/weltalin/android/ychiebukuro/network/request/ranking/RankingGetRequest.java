/*
 * Fetches a ranking by calling the ranking API's get method on the public path and parsing the
 * JSON body into a RankingGetResponse. Every field is optional and has no null check at build
 * time. A request built with nothing set therefore sends an empty parameter map.
 */
package jp.co.weltalin.android.ychiebukuro.network.request.ranking;

import com.google.gson.Gson;

import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.ranking.RankingGetResponse;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;

/**
 * @title=ランキングを取得します
 */
@EqualsAndHashCode(callSuper = false)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder(builderMethodName = "createBuilder")
public class RankingGetRequest extends ChiebukuroApiClient implements Fetchable<RankingGetResponse> {
    /**
     * @required=false
     * @param=true
     * @summary=ランキングの種類を指定します。
     */
    private String type;

    /**
     * @required=false
     * @param=true
     * @summary=取得する件数を指定します。
     */
    private Long results;

    /**
     * @required=false
     * @param=true
     * @summary=ランキングを取得するオフセットを指定します。
     */
    private Long start;

    /**
     * @required=false
     * @param=true
     * @summary=カテゴリIDを指定します。
     */
    private Long category;

    /**
     * createBuilder() と同じビルダーを返します。
     */
    public static RankingGetRequestBuilder builder() {
        // Lombok generates the builder factory under the name createBuilder, so this method is
        // what keeps the usual builder() entry point available to callers.
        return createBuilder();
    }


    @Override
    public io.reactivex.Single<RankingGetResponse> fetch() {
        HttpParameters httpParameters = new HttpParameters();
        // Each of the four filters is copied into the parameters only when it is set; for example,
        // results 20 and start 40 with nothing else set produce just results=20 and start=40.
        if(type != null) {
            httpParameters.put("type", type);
        }
        if(results != null) {
            httpParameters.put("results", results.toString());
        }
        if(start != null) {
            httpParameters.put("start", start.toString());
        }
        if(category != null) {
            httpParameters.put("category", category.toString());
        }
        // callPublicApi takes no access token, which is why this class has no token field.
        return callPublicApi("ranking", "get", httpParameters, null)
                .map(apiResponse ->
                        new Gson().fromJson(apiResponse.getBody(), RankingGetResponse.class)
                );
    }
}
