/*
 * Builds the query for the "bridge" search endpoint from optional fields and returns the parsed
 * result as a Single. Callers get a SearchRequestBuilder from builder() or newBuilder(), set
 * fields through its chained setters and call build(). build() passes every value to the
 * package-private all-arguments constructor in field declaration order. fetch() copies each
 * non-null field into HttpParameters, adds fixed values, picks the OAuth or public call from
 * nickname and accessToken, and deserializes the body with Gson.
 */
package jp.co.weltalin.android.ychiebukuro.network.bridge;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.List;

import io.reactivex.Single;

import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.bridge2.BridgeSearchResponse;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.experimental.Accessors;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@EqualsAndHashCode(callSuper = false)
public class SearchRequest extends ChiebukuroApiClient implements Fetchable<BridgeSearchResponse> {

    private String query;
    private String nickname;
    private String target;
    private String status;
    private String sort;
    private String sortOpt;
    private Long start;
    private Long results;
    private String output;
    /**
     * Not sent under its own key: it is merged with exclusionDids into one "categoryId" parameter,
     * and it is filled from the builder's did field.
     */
    private Long categoryId;
    private String dateTarget;
    private String startDate;
    private String endDate;
    private Double qadultMaxScore;
    private Double qunpleasantMaxScore;
    private Double qinsubstantialMaxScore;
    /**
     * Only used together with a non-null nickname; a null or empty token means the public endpoint
     * is called and the token is not sent.
     */
    private String accessToken;
    private Boolean useQhs;
    /**
     * Each id is appended to the categoryId value as a negative term by joinCategoryIds.
     */
    private List<Long> exclusionDids;

    public static SearchRequestBuilder builder() {
        return new SearchRequestBuilder();
    }

    public static SearchRequestBuilder newBuilder() {
        return builder();
    }

    // The category id followed by each excluded id prefixed with " -"
    private String joinCategoryIds() {
        // With categoryId 123 and exclusionDids [4, 5] the result is "123 -4 -5". With categoryId
        // null and [4] it is " -4", and the leading space is kept.
        String returnValue = "";
        if (categoryId != null) {
            returnValue += categoryId.toString();
        }
        if (exclusionDids != null && !exclusionDids.isEmpty()) {
            for (Long exclusionDid : exclusionDids) {
                returnValue += " -" + exclusionDid.toString();
            }
        }
        return returnValue;
    }

    @Override
    public Single<BridgeSearchResponse> fetch() {
        HttpParameters params = new HttpParameters();
        if (query != null) {
            params.put("query", query);
        }
        if (nickname != null) {
            params.put("nickname", nickname);
        }
        if (status != null) {
            params.put("status", status);
        }
        if (target != null) {
            params.put("target", target);
        }
        if (sort != null) {
            params.put("sort", sort);
        }
        if (sortOpt != null) {
            params.put("sortOpt", sortOpt);
        }
        if (start != null) {
            params.put("start", start.toString());
        }
        if (results != null) {
            params.put("results", results.toString());
        }
        if (output != null) {
            params.put("output", output);
        }
        // The key is sent whenever either field is non-null. A null categoryId with an empty but
        // non-null exclusion list therefore sends an empty string.
        if (categoryId != null || exclusionDids != null) {
            params.put("categoryId", joinCategoryIds());
        }
        if (dateTarget != null) {
            params.put("dateTarget", dateTarget);
        }
        if (startDate != null) {
            params.put("startDate", startDate);
        }
        if (endDate != null) {
            params.put("endDate", endDate);
        }
        if (qadultMaxScore != null) {
            params.put("qadultMaxScore", qadultMaxScore.toString());
        }
        if (qunpleasantMaxScore != null) {
            params.put("qunpleasantMaxScore", qunpleasantMaxScore.toString());
        }
        if (qinsubstantialMaxScore != null) {
            params.put("qinsubstantialMaxScore", qinsubstantialMaxScore.toString());
        }
        if (useQhs != null) {
            params.put("useQhs", useQhs.toString());
        }
        // Added on every call after the optional fields, and no builder setter can change them.
        params.put("version", "3");
        params.put("bold", "0");

        // The "search_oauth" method needs both a nickname and a non-empty token. If either is
        // missing, the public "search" method is used instead.
        if (nickname != null && !TextUtils.isEmpty(accessToken)) {
            return callOAuthApi("bridge", "search_oauth", accessToken, params, null)
                    .map(response -> new Gson().fromJson(response.getBody(), BridgeSearchResponse.class));
        } else {
            return callPublicApi("bridge", "search", params, null)
                    .map(response -> new Gson().fromJson(response.getBody(), BridgeSearchResponse.class));
        }
    }

    /**
     * The Lombok setters return the builder, so calls such as setQuery(q).setResults(20L).build()
     * can be chained. Fields left unset stay null and fetch() omits them.
     */
    @Accessors(chain = true)
    @Setter
    public static class SearchRequestBuilder {
        private String query;
        private String nickname;
        private String target;
        private String status;
        private String sort;
        private String sortOpt;
        private Long start;
        private Long results;
        private String output;
        private Long did;
        private String dateTarget;
        private String startDate;
        private String endDate;
        private Double qadultMaxScore;
        private Double qunpleasantMaxScore;
        private Double qinsubstantialMaxScore;
        private String accessToken;
        private Boolean useQhs;
        private List<Long> exclusionDids;

        SearchRequestBuilder() {
        }

        /**
         * Arguments must follow the SearchRequest field order, because the Lombok constructor
         * takes fields in declaration order. Swapping two fields of the same type would still
         * compile but would send values under the wrong keys.
         */
        public SearchRequest build() {
            return new SearchRequest(query, nickname, target, status, sort, sortOpt, start, results, output, did,
                    dateTarget, startDate, endDate, qadultMaxScore, qunpleasantMaxScore, qinsubstantialMaxScore,
                    accessToken, useQhs, exclusionDids);
        }

        /**
         * Lists every builder field, accessToken included. Some labels differ from the field
         * names, such as sdate for startDate and edate for endDate.
         */
        @Override
        public String toString() {
            return "BridgeSearchRequest.BridgeSearchRequestBuilder(query=" + query + ", nickname=" + nickname
                    + ", target=" + target + ", status=" + status + ", sort=" + sort + ", sortopt=" + sortOpt
                    + ", start=" + start + ", results=" + results + ", output=" + output + ", did=" + did
                    + ", dateTarget=" + dateTarget + ", sdate=" + startDate + ", edate=" + endDate
                    + ", qadultMaxScore=" + qadultMaxScore + ", qunpleasantMaxScore=" + qunpleasantMaxScore
                    + ", qinsubstantialMaxScore=" + qinsubstantialMaxScore + ", accessToken=" + accessToken
                    + ", useQhs=" + useQhs + ", exclusionDids=" + exclusionDids + ")";
        }
    }
}
