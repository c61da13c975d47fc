/*
 * Builds and sends the answer do_post call. A Lombok builder collects the question id, the access
 * token and many optional fields. fetch then turns each field that is set into a string request
 * parameter and passes them with the token to the inherited upload call. The reply body is parsed
 * by Gson into an AnswerDoPostResponse and emitted through a Single.
 */
package jp.co.weltalin.android.ychiebukuro.network.answer;

import com.google.gson.Gson;

import io.reactivex.Single;
import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.answerdopost.AnswerDoPostResponse;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.val;

@Builder
@EqualsAndHashCode
public class AnswerDoPostRequest extends ChiebukuroApiClient implements Fetchable<AnswerDoPostResponse> {
    private String public_id;
    /**
     * Lombok adds a null check for qid, so build() throws a NullPointerException when qid was
     * never set; fetch depends on this when it calls qid.toString() without a guard.
     */
    @NonNull
    private Long qid;
    private Long aid;
    private String content;
    private String code;
    private Integer mobileflg;
    private Integer carrier;
    private String picdata;
    private Integer restype;
    private Integer extend;
    private Integer notextflg;
    private String cflg;
    private String refurl;
    private String imagetype;
    private String imagetemp;
    private String bcookie;
    private String muid;
    private Integer device;
    private Long movie_id;
    /**
     * Lombok also null-checks this at build time; the token goes to the upload call as its own
     * argument, never as a request parameter.
     */
    @NonNull
    private String accessToken;

    /**
     * Fills both required fields and presets device to 6, so device is sent unless the caller
     * overrides it with device(null). Example: create("t", 42L).content("hi").build().fetch()
     * sends qid=42, content=hi and device=6.
     */
    public static AnswerDoPostRequestBuilder create(String accessToken, Long qid) {
        return builder()
                .accessToken(accessToken)
                .qid(qid)
                .device(6)
                ;
    }

    @Override
    public Single<AnswerDoPostResponse> fetch() {
        val params = new HttpParameters();
        val resource = "answer";
        val action = "do_post";

        // Every optional field follows this rule: only non-null values become parameters, numbers
        // via toString, so an unset field is left out of the request rather than sent empty.
        if (public_id != null) {
            params.put("public_id", public_id);
        }

        params.put("qid", qid.toString());
        if (aid != null) {
            params.put("aid", aid.toString());
        }

        if (content != null) {
            params.put("content", content);
        }
        if (code != null) {
            params.put("code", code);
        }

        if (mobileflg != null) {
            params.put("mobileflg", mobileflg.toString());
        }

        if (carrier != null) {
            params.put("carrier", carrier.toString());
        }

        if (picdata != null) {
            params.put("picdata", picdata);
        }

        if (restype != null) {
            params.put("restype", restype.toString());
        }

        if (extend != null) {
            params.put("extend", extend.toString());
        }

        if (notextflg != null) {
            params.put("notextflg", notextflg.toString());
        }

        if (cflg != null) {
            params.put("cflg", cflg);
        }

        if (refurl != null) {
            params.put("refurl", refurl);
        }

        if (imagetype != null) {
            params.put("imagetype", imagetype);
        }

        if (imagetemp != null) {
            params.put("imagetemp", imagetemp);
        }

        if (bcookie != null) {
            params.put("bcookie", bcookie);
        }

        if (muid != null) {
            params.put("muid", muid);
        }

        if (device != null) {
            params.put("device", device.toString());
        }

        if (movie_id != null) {
            params.put("movie_id", movie_id.toString());
        }

        // A new Gson instance parses each response; errors from the call pass through map and the
        // Single untouched.
        return callUploadApi(resource, action, accessToken, params, null)
                .map(apiResponse -> (new Gson()).fromJson(apiResponse.getBody(), AnswerDoPostResponse.class));
    }
}
