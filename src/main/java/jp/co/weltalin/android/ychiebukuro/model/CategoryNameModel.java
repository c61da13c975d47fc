/*
 * Fetches the report reasons for a question, answer or reply, and posts a report under one chosen
 * reason. Both methods build a request from the same qid, aid and reply id and send it through
 * dedupRequest from RequestModel. fetchReportReasons turns the reason object of the feed into a
 * SparseArray keyed by integer.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import android.util.SparseArray;

import com.google.gson.JsonElement;

import io.reactivex.Single;

import java.util.Map;
import java.util.Set;

import jp.co.weltalin.android.ychiebukuro.network.s.report.ReportDoPostRequest;
import jp.co.weltalin.android.ychiebukuro.network.s.report.ReportGetRequest;
import jp.co.weltalin.android.ychiebukuro.network.report.ReportDoPostResponse;
import jp.co.weltalin.android.ychiebukuro.network.report.ReportGetResponse;

public class CategoryNameModel extends RequestModel {
    public Single<SparseArray<String>> fetchReportReasons(Long qid, Long aid, Long replyId) {
        // The second argument is fixed at 0 for this lookup. postReport passes its cateid in the
        // same position.
        ReportGetRequest.ReportGetRequestBuilder builder = ReportGetRequest.create(qid, 0L);
        builder.setAid(aid);
        builder.setReply_id(replyId);
        return dedupRequest(builder.build())
                .map(response -> parseReportReasons(response));
    }

    public Single<Boolean> postReport(Long qid, Long aid, Long replyId, long cateid) {
        ReportDoPostRequest.ReportDoPostRequestBuilder builder = ReportDoPostRequest.create(qid, cateid);
        builder.setAid(aid);
        builder.setReply_id(replyId);
        return dedupRequest(builder.build())
                .map(ReportDoPostResponse::getFeed);
    }

    /**
     * Walks the JSON object found under feed, clause and reason, turning each member into one
     * array entry.
     */
    private SparseArray<String> parseReportReasons(ReportGetResponse response) {
        SparseArray<String> categories = new SparseArray<>();
        Set<Map.Entry<String, JsonElement>> entrySet;
        entrySet = response.getFeed().getClause().getReason().entrySet();
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            // Each key must be a decimal integer string, or parseInt throws NumberFormatException
            // and the mapped Single fails. Each value must be a JSON primitive, since getAsString
            // throws on an object.
            int index = Integer.parseInt(entry.getKey());
            String value = entry.getValue().getAsString();
            // SparseArray keeps keys sorted even when they arrive out of order, and a repeated key
            // replaces the earlier value. For example, keys "01" and "1" both parse to 1, so the
            // later member wins.
            categories.append(index, value);
        }
        return categories;
    }
}
