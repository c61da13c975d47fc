/*
 * Fetches specific replies to a question by sending the qid and a comma-joined list of answer IDs
 * to the reply API's get_by_qid method on the public path. The JSON body becomes a
 * ReplyGetByQidResponse. A body that Gson cannot parse yields a response holding an empty answers
 * array instead of an error. of() accepts the answer IDs as varargs, so callers can pass one ID or
 * several.
 */
package jp.co.weltalin.android.ychiebukuro.network.s.reply;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.reply.ReplyGetByQidResponse;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * @title=質問への投稿を取得します
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@EqualsAndHashCode(callSuper = false)
@Builder
public class ReplyGetByQidRequest extends ChiebukuroApiClient implements Fetchable<ReplyGetByQidResponse> {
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
     * @summary=回答のIDを指定します。カンマ区切りで送信されます
     */
    @NonNull
    private Long[] aids;

    /**
     * @require=false
     * @param=true
     * @summary=画像サイズを指定します。
     */
    private String image_size;

    public static ReplyGetByQidRequestBuilder of(final Long qid,
                                                       final Long... aids) {
        ReplyGetByQidRequestBuilder builder = ReplyGetByQidRequest.builder();
        builder.qid(qid);
        builder.aids(aids);
        return builder;
    }

    private String joinAids() {
        return TextUtils.join(",", aids);
    }

    @Override
    public io.reactivex.Single<ReplyGetByQidResponse> fetch() {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.put("qid", qid.toString());
        // The parameter name is the singular aid even though the value may list several IDs.
        httpParameters.put("aid", joinAids());

        if (image_size != null) {
            httpParameters.put("image_size", image_size);
        }

        return callPublicApi("reply", "get_by_qid", httpParameters, null)
                .map(apiResponse -> {
                    // Only JsonSyntaxException is caught; any other failure inside this mapper
                    // still surfaces as an error on the Single.
                    try {
                        return new Gson().fromJson(apiResponse.getBody(), ReplyGetByQidResponse.class);
                    } catch (JsonSyntaxException e) {
                        // 解析できないレスポンスは回答0件として扱う
                        final ReplyGetByQidResponse.Feed.Result result = new ReplyGetByQidResponse.Feed.Result(new ReplyGetByQidResponse.Feed.Result.Answers[]{});
                        ReplyGetByQidResponse.Feed feed = new ReplyGetByQidResponse.Feed(result);
                        return new ReplyGetByQidResponse(feed);
                    }
                });
    }
}
