/*
 * Builds and sends the request that posts a reply under an answer to a question. A Lombok builder
 * gathers the fields, fetch() turns them into HTTP parameters, and the JSON body that comes back
 * is parsed into a ReplyNewReplyResponse. The question ID, answer ID, body and access token are
 * required when the object is built, while every other field is sent only when set. Whether an
 * image is attached decides which client call carries the request.
 */
package jp.co.weltalin.android.ychiebukuro.network.s.reply;

import com.google.gson.Gson;

import jp.co.weltalin.android.ychiebukuro.network.ApiResponse;
import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.reply.ReplyNewReplyResponse;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * 質問回答 回答
 */
@EqualsAndHashCode
public class ReplyNewReplyRequest extends ChiebukuroApiClient implements Fetchable<ReplyNewReplyResponse> {

    // パラメータ
    /**
     * 公開ID
     */
    private String publicId;
    /**
     * 質問ID (必須)
     */
    private @NonNull
    Long qid;
    /**
     * 回答ID
     */
    private @NonNull
    Long aid;
    /**
     * 回答本文
     */
    private @NonNull
    String body;
    /**
     * コミット用フラグ
     */
    private Long commitflg;
    /**
     * Base64変換した画像
     */
    private String base64Binary;
    /**
     * デバイス指定
     */
    private Integer device;
    /**
     * 動画対応: 動画ID
     */
    private Long movieId;
    /**
     * 動画対応: 画像サイズ
     */
    private String imageSize;
    /**
     * 匿名有効: フラグ
     */
    private Long isAnonymity;

    // ヘッダ
    private @NonNull
    String accessToken;

    @Builder(setterPrefix = "set")
    ReplyNewReplyRequest(String public_id, @NonNull Long qid, @NonNull Long aid, @NonNull String body, Long commitflg, String base64binary, Integer device, Long movie_id, String image_size, Long is_anonymity,
            @NonNull String accessToken) {
        this.publicId    = public_id;
        this.qid         = qid;
        this.aid         = aid;
        this.body        = body;
        this.commitflg   = commitflg;
        this.base64Binary       = base64binary;
        this.device      = device;
        this.movieId     = movie_id;
        this.imageSize   = image_size;
        this.isAnonymity = is_anonymity;
        this.accessToken = accessToken;
    }

    /**
     * リクエストビルダを引数で生成
     *
     * @param accessToken アクセストークン
     * @param qid         質問ID
     * @param aid         回答ID
     * @param body        回答本文
     * @return リクエストビルダ
     */
    public static ReplyNewReplyRequest.ReplyNewReplyRequestBuilder create(String accessToken, Long qid, Long aid, String body) {
        // Fills the four required values and a fixed device value, so a caller can call build() at
        // once or add optional fields first.
        ReplyNewReplyRequestBuilder requestBuilder = ReplyNewReplyRequest.builder();
        requestBuilder.setAccessToken(accessToken);
        requestBuilder.setQid(qid);
        requestBuilder.setAid(aid);
        requestBuilder.setBody(body);

        // デバイス指定
        requestBuilder.setDevice(6);

        return requestBuilder;
    }

    @Override
    public io.reactivex.Single<ReplyNewReplyResponse> fetch() {

        // Optional values are added only when non-null, so an unset field is left out of the
        // request instead of being sent as "null".
        HttpParameters parameters = new HttpParameters();
        if (publicId != null) {
            parameters.put("public_id", publicId);
        }

        // No null check is needed here, because the constructor already rejected a null qid, aid
        // or body.
        parameters.put("qid", qid.toString());
        parameters.put("aid", aid.toString());
        parameters.put("body", body);

        if (commitflg != null) {
            parameters.put("commitflg", commitflg.toString());
        }

        if (base64Binary != null) {
            parameters.put("base64binary", base64Binary);
        }

        if (device != null) {
            parameters.put("device", device.toString());
        }

        // 動画対応: 動画ID
        if (movieId != null) {
            parameters.put("movie_id", movieId.toString());
        }

        // 動画対応: 画像サイズ
        if (imageSize != null) {
            parameters.put("image_size", imageSize);
        }

        // 匿名有効：フラグ
        if (isAnonymity != null) {
            parameters.put("is_anonymity", isAnonymity.toString());
        }

        // 画像がある場合はアップロード用APIを使う
        io.reactivex.Single<ApiResponse> sObservable;
        // A non-null Base64 image sends the same reply/new_reply call through the upload path;
        // otherwise the OAuth call with a timeout is used, with identical parameters either way.
        if (base64Binary == null) {
            sObservable = callOAuthApiWithTimeout("reply", "new_reply", accessToken, parameters, null);
        } else {
            sObservable = callUploadApi("reply", "new_reply", accessToken, parameters, null);
        }

        // Each response body is parsed with a new Gson instance; a body that is not valid JSON
        // fails the Single instead of producing an object.
        return sObservable.map(response -> new Gson().fromJson(response.getBody(), ReplyNewReplyResponse.class));
    }
}
