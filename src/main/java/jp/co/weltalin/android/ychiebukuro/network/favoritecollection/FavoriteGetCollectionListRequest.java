/*
 * Fetches a user's favorite collection list through the public API call, which takes no access
 * token, and maps the JSON body to a response object. nickname is required and always sent. The
 * paging and sorting fields are optional Integers, each turned into a string parameter only when
 * non-null.
 */
package jp.co.weltalin.android.ychiebukuro.network.favoritecollection;

import com.google.gson.Gson;

import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.favorite.FavoriteGetCollectionListResponse;

import lombok.NonNull;

@lombok.EqualsAndHashCode(callSuper = false)
@lombok.Builder(builderClassName = "FavoriteGetCollectionListRequestBuilder")
public class FavoriteGetCollectionListRequest extends ChiebukuroApiClient implements Fetchable<FavoriteGetCollectionListResponse> {
    /**
     * ニックネーム
     */
    @NonNull
    private String nickname;
    /**
     * Optional Long, sent in decimal form. Lombok's null check on nickname makes build() throw
     * NullPointerException when nickname is unset.
     */
    private Long did;
    /**
     * 開始位置
     */
    private Integer start;
    /**
     * 取得件数
     */
    private Integer results;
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
    private Integer page;
    private Integer restype;

    /**
     * Takes only nickname, the one required field, and returns the builder so that options such as
     * start or page can be chained before build().
     */
    public static FavoriteGetCollectionListRequestBuilder of(String nickname) {
        FavoriteGetCollectionListRequestBuilder builder = builder();
        builder.nickname(nickname);
        return builder;
    }

    @Override
    public io.reactivex.Single<FavoriteGetCollectionListResponse> fetch() {
        final HttpParameters parameters = new HttpParameters();
        // No null guard is needed here because build() has already rejected a null nickname.
        parameters.put("nickname", nickname);
        if (did != null) parameters.put("did", did.toString());
        // start, results and page are Integers here, unlike the String fields of the delete
        // request, so each one is converted; page 3 is sent as "3".
        if (start != null) parameters.put("start", start.toString());
        if (results != null) parameters.put("results", results.toString());
        if (sort != null) parameters.put("sort", sort.toString());
        if (sortopt != null) parameters.put("sortopt", sortopt.toString());
        if (page != null) parameters.put("page", page.toString());
        if (restype != null) parameters.put("restype", restype.toString());
        // callPublicApi gets no access token, so the list is requested without user authorization.
        return callPublicApi("favorite", "get_collection_list", parameters, null).map(client -> new Gson().fromJson(client.getBody(), FavoriteGetCollectionListResponse.class));
    }
}
