/*
 * Sends the "notice"/"read" OAuth call through the timeout variant and maps the response body to
 * NoticeReadResponse with Gson. fetch() adds each fixed field only when it is non-null, sending
 * numbers as decimal text. It then copies the caller's extendParam entries whose keys pass a
 * character check and a reserved-name check. accessToken is required; Lombok's @NonNull makes
 * build() throw NullPointerException without it.
 */
package jp.co.weltalin.android.ychiebukuro.network.notice;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import io.reactivex.Single;
import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.notice2.NoticeReadResponse;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

@Builder(builderClassName = "NoticeReadRequestBuilder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@EqualsAndHashCode(callSuper = false)
public class NoticeReadRequest extends ChiebukuroApiClient implements Fetchable<NoticeReadResponse> {
    /**
     * find() succeeds on any character outside ASCII letters, digits and underscore, so keys like
     * "notice-id" or "key name" are rejected while "key_2" passes.
     */
    private static final Pattern NON_KEY_CHARS_PATTERN = Pattern.compile("[^A-Za-z0-9_]+");

    /**
     * Matched exactly and case-sensitively: "yid" is dropped, but "YID" would pass.
     */
    private static final List<String> RESERVED_PARAMS = Arrays.asList(
            "appid", "yid", "public_id"
    );

    private String public_id;
    private String notice_type;

    private Long qid;
    private Long note_id;
    private Long advice_id;
    private Long tid;
    private Long aid;

    /**
     * Extra parameters passed through after filtering; null means there are none.
     */
    private HashMap<String, String> extendParam;

    @NonNull
    private String accessToken;

    public static NoticeReadRequestBuilder builderWithAccessToken(String accessToken) {
        return NoticeReadRequest.builder().accessToken(accessToken);
    }

    @Override
    public Single<NoticeReadResponse> fetch() {
        HttpParameters params = new HttpParameters();

        if (null != this.public_id)
            params.put("public_id", this.public_id);

        if (null != this.notice_type)
            params.put("notice_type", this.notice_type);

        // Long values go out via toString(), so 12345L is sent as "12345".
        if (null != this.qid)
            params.put("qid", this.qid.toString());

        if (null != this.note_id)
            params.put("note_id", this.note_id.toString());

        if (null != this.advice_id)
            params.put("advice_id", this.advice_id.toString());

        if (null != this.tid)
            params.put("tid", this.tid.toString());

        if (null != this.aid)
            params.put("aid", this.aid.toString());

        // 英数字とアンダースコア以外を含むキーと予約語 (appid, yid, public_id) は除外する
        if (null != this.extendParam) {
            for (Map.Entry<String, String> param : this.extendParam.entrySet()) {
                // check for valid key
                if (NON_KEY_CHARS_PATTERN.matcher(param.getKey()).find() || RESERVED_PARAMS.contains(param.getKey())) {
                    // Invalid key or reserved word. Skipped.
                    continue;
                }
                // Values themselves are not checked; the extended entries are added after the
                // fixed fields, in the HashMap's iteration order.
                params.put(param.getKey(), param.getValue());
            }
        }

        // Uses the timeout variant, like the all_read request.
        return callOAuthApiWithTimeout("notice", "read", this.accessToken, params, null)
                .map(response -> new Gson().fromJson(response.getBody(), NoticeReadResponse.class));
    }
}
