/*
 * Builds and sends a call that adds a supplement to an existing question. The builder holds the
 * question id, the token and optional fields, and fetch() posts them to question/do_supplement and
 * parses the JSON body into a QuestionDoSupplementResponse. Only qid is always sent, and null
 * optional fields are left out. Lombok generates the builder, equality and the non-null checks for
 * qid and accessToken.
 */
package jp.co.weltalin.android.ychiebukuro.network.question;

import com.google.gson.Gson;

import io.reactivex.Single;
import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.question2.QuestionDoSupplementResponse;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * 補足を投稿するRequestObject
 */
@Builder
@EqualsAndHashCode(callSuper = false)
public class QuestionDoSupplementRequest extends ChiebukuroApiClient implements Fetchable<QuestionDoSupplementResponse> {
    /**
     * Required: identifies the question to supplement and is sent as its decimal string under qid.
     */
    @NonNull
    private Long qid;
    private String supplement;
    private Integer carrier;
    private Integer restype;
    private Integer noerrflg;
    private Integer extend;
    private Integer imagetype;
    private Integer mobileflg;
    /**
     * Passed to request() separately and never sent as a form parameter.
     */
    @NonNull
    private String accessToken;

    /**
     * Sets only the two required values, and supplement and the other options are added through
     * the builder before build().
     */
    public static QuestionDoSupplementRequestBuilder create(String accessToken, Long qid) {
        QuestionDoSupplementRequestBuilder builder = builder();
        builder.accessToken(accessToken);
        builder.qid(qid);
        return builder;
    }

    @Override
    public Single<QuestionDoSupplementResponse> fetch() {
        HttpParameters params = new HttpParameters();

        // No null check is needed because construction rejects a null qid.
        params.put("qid", qid.toString());
        if (supplement != null) {
            params.put("supplement", supplement);
        }
        if (carrier != null) {
            params.put("carrier", carrier.toString());
        }
        if (restype != null) {
            params.put("restype", restype.toString());
        }
        if (noerrflg != null) {
            params.put("noerrflg", noerrflg.toString());
        }
        if (extend != null) {
            params.put("extend", extend.toString());
        }
        if (imagetype != null) {
            params.put("imagetype", imagetype.toString());
        }
        if (mobileflg != null) {
            params.put("mobileflg", mobileflg.toString());
        }

        // Always uses the plain request, and there is no image-capable branch even when imagetype
        // is set. A malformed body makes the returned Single fail inside map.
        return request("question", "do_supplement", accessToken, params, null)
                .map(response -> new Gson().fromJson(response.getBody(), QuestionDoSupplementResponse.class));
    }

    @SuppressWarnings("unused")
    public static class QuestionDoSupplementRequestBuilder {
        public QuestionDoSupplementRequestBuilder accessToken(@NonNull String accessToken) {
            if (accessToken == null) {
                throw new NullPointerException("accessToken is marked non-null but is null");
            }
            this.accessToken = accessToken;
            return this;
        }

        /**
         * Fails on null while the builder is used, so fetch() can call qid.toString() without
         * checking.
         */
        public QuestionDoSupplementRequestBuilder qid(@NonNull Long qid) {
            if (qid == null) {
                throw new NullPointerException("qid is marked non-null but is null");
            }
            this.qid = qid;
            return this;
        }

        public QuestionDoSupplementRequestBuilder supplement(String supplement) {
            this.supplement = supplement;
            return this;
        }
    }
}
