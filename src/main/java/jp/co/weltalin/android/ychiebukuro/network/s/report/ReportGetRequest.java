/*
 * Queries the public report/report endpoint about a question, answer or reply. fetch() sends
 * whichever target IDs are set with a commit flag of 0 and parses the JSON reply into a
 * ReportGetResponse. This mirrors ReportDoPostRequest, which sends the flag as 1 along with a
 * reason.
 */
package jp.co.weltalin.android.ychiebukuro.network.s.report;

import com.google.gson.Gson;

import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.report.ReportGetResponse;

import lombok.Builder;
import lombok.EqualsAndHashCode;

/**
 * 通報 報告確認
 */
@EqualsAndHashCode
public class ReportGetRequest extends ChiebukuroApiClient implements Fetchable<ReportGetResponse> {

    // パラメータ
    private Long qid;
    private Long aid;
    private Long replyId;
    private Long commitflg;

    @Builder(setterPrefix = "set")
    ReportGetRequest(Long qid, Long aid, Long reply_id, Long commitflg) {
        this.qid = qid;
        this.aid = aid;
        this.replyId = reply_id;
        this.commitflg = commitflg;
    }

    /**
     * リクエストビルダを引数で生成
     *
     * @param qid ID
     * @param commitflg コミットフラグ
     * @return リクエストビルダ
     */
    public static ReportGetRequestBuilder create(long qid, long commitflg) {

        // Seeds the builder with the question ID and the given commit flag value; aid or reply_id
        // can still be added before build().
        ReportGetRequestBuilder requestBuilder = ReportGetRequest.builder();
        requestBuilder.setQid(qid);
        requestBuilder.setCommitflg(commitflg);
        return requestBuilder;
    }

    @Override
    public io.reactivex.Single<ReportGetResponse> fetch() {

        // Only non-null IDs are sent, so the choice of qid, aid or reply_id decides what the query
        // is about.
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

        // コミット用(0)
        parameters.put("commitflg", "0");

        // The commit flag above is a fixed "0", and unlike ReportDoPostRequest no reason is
        // included. Like that request, the call goes through the public API with a timeout and no
        // access token.
        return callPublicApiWithTimeout("report", "report", parameters, null)
                .map(apiResponse -> new Gson().fromJson(apiResponse.getBody(), ReportGetResponse.class));
    }
}
