/*
 * Builds an OAuth request to the reply API's delete_by_id method, sending a question ID, a reply
 * ID and a status value, and parses the JSON body into a ReplyDeleteByIdResponse. of() sets the
 * token and both IDs and fixes status at 31, and a caller may still override status on the
 * returned builder before build(). All four fields are @NonNull, so build() throws a
 * NullPointerException if any one of them is null. That is why fetch() can send every field with
 * no null checks.
 */
package jp.co.weltalin.android.ychiebukuro.network.s.reply;

import com.google.gson.Gson;

import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.reply.ReplyDeleteByIdResponse;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * @title=投稿のステータスを変更します
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@EqualsAndHashCode(callSuper = false)
@Builder
public class ReplyDeleteByIdRequest extends ChiebukuroApiClient implements Fetchable<ReplyDeleteByIdResponse> {
    /**
     * @required=true
     * @param=true
     * @summary=質問のQIDです
     */
    @NonNull
    private Long qid;

    /**
     * @required=true
     * @param=true
     * @summary=回答のIDを指定します。
     */
    @NonNull
    private Long reply_id;

    /**
     * @required=true
     * @param=true
     * @summary=回答のステータス
     */
    @NonNull
    private Integer status;

    /**
     * @required=true
     */
    @NonNull
    private String accessToken;

    public static ReplyDeleteByIdRequestBuilder of(final String accessToken,
                                                        final Long qid,
                                                        final Long replyId) {
        ReplyDeleteByIdRequestBuilder builder = ReplyDeleteByIdRequest.builder();
        builder.accessToken(accessToken);
        builder.qid(qid);
        builder.reply_id(replyId);
        // 31 = 1 + 2 + 4 + 8 + 16
        builder.status(31);
        return builder;
    }

    @Override
    public io.reactivex.Single<ReplyDeleteByIdResponse> fetch() {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.put("qid", qid.toString());
        httpParameters.put("reply_id", reply_id.toString());
        httpParameters.put("status", status.toString());
        return callOAuthApiWithTimeout("reply", "delete_by_id", accessToken, httpParameters, null)
                .map(apiResponse ->
                        new Gson().fromJson(apiResponse.getBody(), ReplyDeleteByIdResponse.class)
                );
    }
}
