/*
 * Sends a request that adds question qid to a favorite collection, authorized by the access token,
 * and parses the JSON reply into a response object. A caller gets a builder from of or builder,
 * may set nickname, then calls build and subscribes to the Single from fetch.
 */
package jp.co.weltalin.android.ychiebukuro.network.favoritecollection;

import com.google.gson.Gson;

import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.favorite.FavoriteAddCollectionResponse;

import lombok.NonNull;

/**
 * Equality and hash code compare only the fields declared here and ignore state inherited from the
 * API client base.
 */
@lombok.EqualsAndHashCode(callSuper = false)
@lombok.Builder(builderClassName = "FavoriteAddCollectionRequestBuilder")
public class FavoriteAddCollectionRequest extends ChiebukuroApiClient implements Fetchable<FavoriteAddCollectionResponse> {
    /**
     * ニックネーム
     */
    private String nickname;
    /**
     * Lombok puts a null check in the generated constructor, so build() throws
     * NullPointerException when qid or accessToken is unset, and fetch can call qid.toString()
     * without a guard.
     */
    @NonNull
    private Long qid;
    /**
     * アクセストークン
     */
    @NonNull
    private String accessToken;

    /**
     * Presets the two required fields; nickname can still be set on the returned builder before
     * build().
     */
    public static FavoriteAddCollectionRequestBuilder of(String accessToken, Long qid) {
        FavoriteAddCollectionRequestBuilder builder = builder();
        builder.accessToken(accessToken);
        builder.qid(qid);
        return builder;
    }

    @Override
    public io.reactivex.Single<FavoriteAddCollectionResponse> fetch() {
        final HttpParameters parameters = new HttpParameters();
        // nickname is added only when set, but qid is always sent.
        if (nickname != null) parameters.put("nickname", nickname);
        parameters.put("qid", qid.toString());
        return callOAuthApiWithTimeout("favorite", "add_collection", accessToken, parameters, null).map(client -> new Gson().fromJson(client.getBody(), FavoriteAddCollectionResponse.class));
    }
}
