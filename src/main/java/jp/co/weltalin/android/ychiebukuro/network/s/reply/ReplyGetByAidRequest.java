/*
 * Fetches replies for a question and an answer ID through the reply API's get_by_aid method on the
 * public, token-free path, and parses the JSON body into a ReplyGetByAidResponse. of() sets the
 * two required IDs, while results, start, sortopt and image_size are optional builder fields.
 * Because qid and aid are @NonNull, build() throws a NullPointerException when either is missing.
 * That is what lets fetch() call toString() on them directly.
 */
package jp.co.weltalin.android.ychiebukuro.network.s.reply;

import com.google.gson.Gson;

import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.reply.ReplyGetByAidResponse;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * @title=回答IDを指定して質問への投稿を取得します
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@EqualsAndHashCode(callSuper = false)
@Builder
public class ReplyGetByAidRequest extends ChiebukuroApiClient implements Fetchable<ReplyGetByAidResponse> {
    /**
     * @required=true
     * @param=true
     * @summary=質問のQID
     */
    @NonNull
    private Long qid;

    /**
     * @required=true
     * @param=true
     * @summary=回答のID
     */
    @NonNull
    private Long aid;

    /**
     * @require=false
     * @param=true
     * @summary=最大回答件数
     */
    private Long results;

    /**
     * @require=false
     * @param=true
     * @summary=取得の開始位置を指定します。
     */
    private Long start;

    /**
     * @require=false
     * @param=true
     * @summary=並び順を指定します。
     */
    private String sortopt;

    /**
     * @require=false
     * @param=true
     * @summary=画像サイズを指定します。
     */
    private String image_size;

    /**
     * No access token is taken here, unlike the delete request, because fetch() goes through
     * callPublicApi.
     */
    public static ReplyGetByAidRequestBuilder of(final Long qid,
                                                       final Long aid) {
        ReplyGetByAidRequestBuilder builder = ReplyGetByAidRequest.builder();
        builder.qid(qid);
        builder.aid(aid);
        return builder;
    }

    @Override
    public io.reactivex.Single<ReplyGetByAidResponse> fetch() {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.put("qid", qid.toString());
        httpParameters.put("aid", aid.toString());

        // Optional values are added only when they are non-null. sortopt and image_size are passed
        // through as given without any checking, so any string set on the builder reaches the
        // server unchanged.
        if (results != null) {
            httpParameters.put("results", results.toString());
        }
        if (start != null) {
            httpParameters.put("start", start.toString());
        }
        if (sortopt != null) {
            httpParameters.put("sortopt", sortopt);
        }
        if (image_size != null) {
            httpParameters.put("image_size", image_size);
        }

        return callPublicApi("reply", "get_by_aid", httpParameters, null)
                .map(apiResponse ->
                        new Gson().fromJson(apiResponse.getBody(), ReplyGetByAidResponse.class)
                );
    }
}
