/*
 * Sends a report on a question, answer or reply. The builder collects the target IDs and a reason,
 * and fetch() posts them to the public report/report endpoint with a commit flag of 1. It then
 * parses the JSON result into a ReportDoPostResponse.
 */
package jp.co.weltalin.android.ychiebukuro.network.s.report;

import com.google.gson.Gson;

import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.report.ReportDoPostResponse;

import lombok.Builder;
import lombok.EqualsAndHashCode;

/**
 * 通報 報告
 */
@EqualsAndHashCode
public class ReportDoPostRequest extends ChiebukuroApiClient implements Fetchable<ReportDoPostResponse> {

    // パラメータ
    private Long qid;
    private Long aid;
    private Long replyId;
    private Long reason;

    /**
     * Every field is optional here, and Lombok names the reply ID setter setReply_id after this
     * parameter.
     */
    @Builder(setterPrefix = "set")
    ReportDoPostRequest(Long qid, Long aid, Long reply_id, Long reason) {
        this.qid = qid;
        this.aid = aid;
        this.replyId = reply_id;
        this.reason = reason;
    }

    /**
     * リクエストビルダを引数で生成
     *
     * @param qid ID
     * @param reason 理由
     * @return リクエストビルダ
     */
    public static ReportDoPostRequestBuilder create(long qid, long reason) {

        // Sets only the question ID and the reason; aid or reply_id can still be added on the
        // returned builder before build().
        ReportDoPostRequestBuilder requestBuilder = ReportDoPostRequest.builder();
        requestBuilder.setQid(qid);
        requestBuilder.setReason(reason);
        return requestBuilder;
    }

    @Override
    public io.reactivex.Single<ReportDoPostResponse> fetch() {

        // Each ID and the reason are added only when non-null, so which IDs the builder set
        // decides what the report targets.
        HttpParameters parameters = new HttpParameters();

        // ID
        if (qid != null) {
            parameters.put("qid", qid.toString());
        }
        if (aid != null) {
            parameters.put("aid", aid.toString());
        }
        if (replyId != null) {
            parameters.put("reply_id", replyId.toString());
        }

        // 理由
        if (reason != null) {
            parameters.put("reason", reason.toString());
        }

        // コミット用(1)
        parameters.put("commitflg", "1");

        // The commit flag above is a fixed "1", while ReportGetRequest sends "0" to the same
        // endpoint. No access token is passed, because the call goes through the public API with a
        // timeout.
        return callPublicApiWithTimeout("report", "report", parameters, null)
                .map(apiResponse -> new Gson().fromJson(apiResponse.getBody(), ReportDoPostResponse.class));
    }
}
