/*
 * Requests the details of one item, identified by qid, from the "detail" "get" endpoint and
 * returns the parsed DetailGetResponse as a Single. A DetailGetRequestBuilder from newBuilder() or
 * builderForQid() collects the optional fields. Its build() passes them to the package-private
 * constructor in declaration order. fetch() turns each non-null field into a lower-case parameter
 * and picks the public or OAuth call by whether accessToken is empty. It then maps the response
 * body through the shared PARSER, which accepts two specific alternative JSON shapes before
 * failing.
 */
package jp.co.weltalin.android.ychiebukuro.network.detail;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import jp.co.weltalin.android.ychiebukuro.network.ApiResponse;
import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.detail2.DetailGetResponse;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.Accessors;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@EqualsAndHashCode(callSuper = false)
public class DetailGetRequest extends ChiebukuroApiClient implements Fetchable<DetailGetResponse> {

    // On a parse failure, retries with empty "Answer" and "Code" values rewritten to the expected JSON types
    private static final Function<ApiResponse, DetailGetResponse> PARSER = response -> {
        // A new Gson is created for each parse, so the static function keeps no state between
        // calls.
        try {
            return new Gson().fromJson(response.getBody(), DetailGetResponse.class);
        } catch (JsonSyntaxException e) {
            // Only exact text is rewritten: "Answer":"" becomes "Answer":[] and "Code":[] becomes
            // "Code":{}. No whitespace is matched around the colon. If the second parse also
            // throws, the exception escapes map() and the Single ends with that error.
            return new Gson().fromJson(response.getBody()
                    .replace("\"Answer\":\"\"", "\"Answer\":[]")
                    .replace("\"Code\":[]", "\"Code\":{}")
                    , DetailGetResponse.class);
        }
    };

    @NonNull
    private Long qid;
    private String nickName;
    private String vid;
    private Long aid;
    private String sortOpt;
    private Integer masterFlg;
    private Long start;
    private Long page;
    private Long results;
    private Long useTitle;
    private Integer resType;
    private Integer extend;
    private Integer delFlg;
    private Integer delReasonFlg;
    private Integer rssFlg;
    private Integer noErrFlg;
    private Long imageType;
    private Long userInfoFlg;
    /**
     * Sent as "true" or "false" through Boolean.toString under the fetch_favorite key.
     */
    private Boolean fetchFavorite;
    private String accessToken;

    public static DetailGetRequestBuilder newBuilder() {
        return new DetailGetRequestBuilder();
    }

    public static DetailGetRequestBuilder builderForQid(Long qid) {
        return newBuilder().setQid(qid);
    }

    @Override
    public Single<DetailGetResponse> fetch() {
        HttpParameters params = new HttpParameters();
        // This is the one parameter always sent; every other one is left out when null.
        params.put("qid", qid.toString());
        if (nickName != null) {
            params.put("nick_name", nickName);
        }
        if (vid != null) {
            params.put("vid", vid);
        }
        if (aid != null) {
            params.put("aid", aid.toString());
        }
        if (sortOpt != null) {
            params.put("sortopt", sortOpt);
        }
        if (masterFlg != null) {
            params.put("masterflg", masterFlg.toString());
        }
        if (start != null) {
            params.put("start", start.toString());
        }
        if (page != null) {
            params.put("page", page.toString());
        }
        if (results != null) {
            params.put("results", results.toString());
        }
        if (useTitle != null) {
            params.put("usetitle", useTitle.toString());
        }
        if (resType != null) {
            params.put("restype", resType.toString());
        }
        if (extend != null) {
            params.put("extend", extend.toString());
        }
        if (delFlg != null) {
            params.put("delflg", delFlg.toString());
        }
        if (delReasonFlg != null) {
            params.put("delreasonflg", delReasonFlg.toString());
        }
        if (rssFlg != null) {
            params.put("rssflg", rssFlg.toString());
        }
        if (noErrFlg != null) {
            params.put("noerrflg", noErrFlg.toString());
        }
        if (imageType != null) {
            params.put("imagetype", imageType.toString());
        }
        if (userInfoFlg != null) {
            params.put("userinfoflg", userInfoFlg.toString());
        }
        if (fetchFavorite != null) {
            params.put("fetch_favorite", fetchFavorite.toString());
        }

        // Both branches call the same "detail"/"get" method. Only a non-empty token switches the
        // call to the authenticated variant.
        if (TextUtils.isEmpty(accessToken)) {
            return callPublicApi("detail", "get", params, null).map(PARSER);
        } else {
            return callOAuthApi("detail", "get", accessToken, params, null).map(PARSER);
        }
    }

    @Accessors(chain = true)
    @Setter
    public static class DetailGetRequestBuilder {
        /**
         * build() fails with NullPointerException if qid was never set, because the request's
         * constructor checks it.
         */
        @NonNull
        private Long qid;
        private String nickName;
        private String vid;
        private Long aid;
        private String sortOpt;
        private Integer masterFlg;
        private Long start;
        private Long page;
        private Long results;
        private Long useTitle;
        private Integer resType;
        private Integer extend;
        private Integer delFlg;
        private Integer delReasonFlg;
        private Integer rssFlg;
        private Integer noErrFlg;
        private Long imageType;
        private Long userInfoFlg;
        private Boolean fetchFavorite;
        private String accessToken;

        DetailGetRequestBuilder() {
        }

        /**
         * Arguments follow the DetailGetRequest field order that the Lombok constructor relies on.
         * Several neighbouring fields share the type Integer or Long, so swapping two of them
         * would compile without any warning.
         */
        public DetailGetRequest build() {
            return new DetailGetRequest(qid, nickName, vid, aid, sortOpt, masterFlg, start, page, results, useTitle,
                    resType, extend, delFlg, delReasonFlg, rssFlg, noErrFlg, imageType, userInfoFlg, fetchFavorite,
                    accessToken);
        }

        /**
         * Prints every field, accessToken included. Most labels are the parameter keys fetch()
         * sends rather than the field names.
         */
        @Override
        public String toString() {
            return "DetailGetRequest.DetailGetRequestBuilder(qid=" + qid + ", nick_name=" + nickName + ", vid=" + vid
                    + ", aid=" + aid + ", sortopt=" + sortOpt + ", masterflg=" + masterFlg + ", start=" + start
                    + ", page=" + page + ", results=" + results + ", usetitle=" + useTitle + ", restype=" + resType
                    + ", extend=" + extend + ", delflg=" + delFlg + ", delreasonflg=" + delReasonFlg
                    + ", rssflg=" + rssFlg + ", noerrflg=" + noErrFlg + ", imagetype=" + imageType
                    + ", userinfoflg=" + userInfoFlg + ", fetch_favorite=" + fetchFavorite
                    + ", accessToken=" + accessToken + ")";
        }
    }
}
