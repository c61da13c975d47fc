/*
 * Sends an OAuth-authorized request that removes question qid from a favorite collection and
 * parses the JSON reply into a response object. Required fields come through of or the builder.
 * Every other field is optional and is added as a request parameter only when non-null, so
 * anything left unset is simply omitted.
 */
package jp.co.weltalin.android.ychiebukuro.network.favoritecollection;

import com.google.gson.Gson;

import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.favorite.FavoriteDeleteCollectionResponse;

import lombok.NonNull;

@lombok.EqualsAndHashCode(callSuper = false)
@lombok.Builder(builderClassName = "FavoriteDeleteCollectionRequestBuilder")
public class FavoriteDeleteCollectionRequest extends ChiebukuroApiClient implements Fetchable<FavoriteDeleteCollectionResponse> {
    /**
     * ニックネーム
     */
    private String nickname;
    /**
     * Lombok's null check makes build() throw NullPointerException when qid or accessToken is
     * missing.
     */
    @NonNull
    private Long qid;
    /**
     * Optional. When set, it is sent as the did parameter in decimal form.
     */
    private Long did;
    /**
     * 開始位置
     */
    private String start;
    /**
     * 取得件数
     */
    private String results;
    /**
     * ソート順
     */
    private Integer sort;
    /**
     * ソートオプション
     */
    private Integer sortopt;
    /**
     * ページネーション
     */
    private String page;
    private Integer restype;
    /**
     * アクセストークン
     */
    @NonNull
    private String accessToken;

    /**
     * Presets accessToken and qid. The listing options start, results, sort, sortopt, page and
     * restype stay null and are left out of the request.
     */
    public static FavoriteDeleteCollectionRequestBuilder of(String accessToken, Long qid) {
        FavoriteDeleteCollectionRequestBuilder builder = builder();
        builder.accessToken(accessToken);
        builder.qid(qid);
        return builder;
    }

    @Override
    public io.reactivex.Single<FavoriteDeleteCollectionResponse> fetch() {
        // Parameters are added in field order. Each optional one is skipped on null rather than
        // sent empty, and numeric fields go out through toString, so sort 2 becomes "2".
        final HttpParameters parameters = new HttpParameters();
        if (nickname != null) parameters.put("nickname", nickname);
        parameters.put("qid", qid.toString());
        if (did != null) parameters.put("did", did.toString());
        if (start != null) parameters.put("start", start);
        if (results != null) parameters.put("results", results);
        if (sort != null) parameters.put("sort", sort.toString());
        if (sortopt != null) parameters.put("sortopt", sortopt.toString());
        if (page != null) parameters.put("page", page);
        if (restype != null) parameters.put("restype", restype.toString());
        // Calls the favorite/delete_collection endpoint. A new Gson instance is created on each
        // call and maps the body straight to the response type.
        return callOAuthApiWithTimeout("favorite", "delete_collection", accessToken, parameters, null).map(client -> new Gson().fromJson(client.getBody(), FavoriteDeleteCollectionResponse.class));
    }
}
