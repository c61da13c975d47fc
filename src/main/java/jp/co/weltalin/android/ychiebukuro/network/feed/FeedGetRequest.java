/*
 * Builds the parameters for the "feed"/"get" call and returns the parsed FeedGetResponse as a
 * Single. fetch() takes one of two paths. With no usable nextParam it assembles the parameters
 * from the builder fields; otherwise it replays the key=value pairs from nextParam and ignores
 * those fields. The access token then picks the public or the OAuth endpoint.
 */
package jp.co.weltalin.android.ychiebukuro.network.feed;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;

import io.reactivex.Single;
import jp.co.weltalin.android.ychiebukuro.bean.Interest;
import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.feed2.FeedGetResponse;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;

@Builder(builderClassName = "FeedGetRequestBuilder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@EqualsAndHashCode(callSuper = false)
public class FeedGetRequest extends ChiebukuroApiClient implements Fetchable<FeedGetResponse> {
    private String type;
    private Boolean isFollowUser;
    private String bucket;
    private Long page;
    private String rankDid;
    private String rankSdate;
    private String rankEdate;
    private String nextParam;
    private List<Interest> keywordList;
    private String accessToken;

    /**
     * Starts a builder with only the token set; an empty or null token later routes fetch() to the
     * public API instead of OAuth.
     */
    public static FeedGetRequestBuilder builderWithAccessToken(String accessToken) {
        return FeedGetRequest.builder().accessToken(accessToken);
    }

    @Override
    public Single<FeedGetResponse> fetch() {
        // Every request sends type "recommend_app".
        final String type = "recommend_app";

        HttpParameters params = new HttpParameters();
        params.put("type", type);

        // nextParamには"key=value&key=value"という形のテキストが入っている
        if(TextUtils.isEmpty(this.nextParam) || "false".equals(this.nextParam)) {
            params.put("bucket", this.bucket);
            if (!TextUtils.isEmpty(this.rankDid)) {
                params.put("rank_did", this.rankDid);
            }
            // keywordList and bucket must be non-null on this path, as size() and contains() are
            // called on them; two keywords become regist_0_keyword and regist_1_keyword.
            for(int i = 0; i < this.keywordList.size(); i++) {
                params.put(String.format(Locale.JAPAN, "regist_%d_keyword", i), this.keywordList.get(i).getQuery());
            }

            // is_follow_userは bucket1 の時に記述する
            if(this.bucket.contains("bucket1")) {
                // ユーザの関心が何もない時は false
                params.put("is_follow_user", TextUtils.isEmpty(this.rankDid) && this.keywordList.size() == 0 ? "false" : "true");
            }

            if (!TextUtils.isEmpty(this.rankSdate)) {
                params.put("rank_sdate", this.rankSdate);
            }
            if (!TextUtils.isEmpty(this.rankEdate)) {
                params.put("rank_edate", this.rankEdate);
            }

            if(this.page != null) params.put("page", this.page.toString());
        } else {
            // Example: "page=2&bucket=x" yields page=2 and bucket=x. A pair without a value, such
            // as "a" or "a=", is skipped, and "a=b=c" sends only a=b. No URL decoding is done.
            String[] conds = this.nextParam.split("&");
            for(String cond : conds) {
                String[] status = cond.split("=");
                if(status.length < 2) {
                    continue;
                }
                params.put(status[0], status[1]);
            }
        }

        // アクセストークンが空なら公開APIを呼ぶ
        if(TextUtils.isEmpty(this.accessToken)) {
            return callPublicApi("feed", "get", params, null).map(response -> new Gson().fromJson(response.getBody(), FeedGetResponse.class));
        }
        return callOAuthApi("feed", "get", this.accessToken, params, null).map(response -> new Gson().fromJson(response.getBody(), FeedGetResponse.class));
    }
}
