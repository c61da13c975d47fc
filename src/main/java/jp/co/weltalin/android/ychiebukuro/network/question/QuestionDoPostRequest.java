/*
 * Builds and sends a question-posting call. A builder collects the question text, the access token
 * and optional settings, and fetch() turns each set field into a string form parameter, posts them
 * to question/do_post and parses the JSON body into a QuestionDoPostResponse. Fields left null are
 * left out of the parameters, so the server sees only what the caller set. Whether picture data is
 * set decides between the plain request and the image-capable one. Lombok generates the builder,
 * equality and the null checks on the two required fields, and the nested builder class replaces
 * some of the generated setters.
 */
package jp.co.weltalin.android.ychiebukuro.network.question;

import com.google.gson.Gson;

import io.reactivex.Single;
import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.question2.QuestionDoPostResponse;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * 質問投稿のRequestObject
 */
@Builder
@EqualsAndHashCode(callSuper = false)
public class QuestionDoPostRequest extends ChiebukuroApiClient implements Fetchable<QuestionDoPostResponse> {
    /**
     * Required: always sent as the content parameter, and construction through the builder fails
     * with a NullPointerException when it is missing.
     */
    @NonNull
    private String content;
    private Long cateid;
    private Long sub_cateid;
    private String public_id;
    private Integer isdcp;
    private Long chiecoin;
    private String code;
    private Integer mobileflg;
    private Integer carrier;
    /**
     * When non-null, fetch() uses requestWithImage instead of request, and the value is also sent
     * as the picdata parameter.
     */
    private String picdata;
    private Integer restype;
    private Integer noerrflg;
    private Integer extend;
    private String cflg;
    private String refurl;
    private String imagetemp;
    private String bcookie;
    private String muid;
    private Integer reqanstype;
    private Integer reqansage;
    private Integer reqanssex;
    /**
     * Sent under the key request_opt_nn, unlike the other optional fields, whose parameter keys
     * match their field names.
     */
    private String reqansnn;
    private Integer device;
    private Long noteid;
    private String notetitle;
    private String is_registed;
    private String locale;
    private Long movie_id;
    private String is_format_que;
    private Long is_anonymity;
    private Long game_id;
    private Long repost;
    private Long is_emergency;
    /**
     * Passed to request() or requestWithImage() as its own argument and never put into the form
     * parameters.
     */
    @NonNull
    private String accessToken;

    /**
     * Starts a builder with the two required values and device preset to 6, which callers may
     * still replace before build(). For example, create(token, "text").build().fetch() sends only
     * content=text and device=6, with the token passed separately.
     */
    public static QuestionDoPostRequestBuilder create(String accessToken, String content) {
        QuestionDoPostRequestBuilder builder = builder();
        builder.accessToken(accessToken);
        builder.content(content);
        builder.device(6);
        return builder;
    }

    @Override
    public Single<QuestionDoPostResponse> fetch() {
        // A new parameter set is made on every call, so repeated fetch() calls on the same request
        // share no parameter state.
        HttpParameters params = new HttpParameters();

        // No null check is needed here because the builder and the constructor already reject a
        // null content.
        params.put("content", content);
        // Each optional block skips a null field so an unset option never appears as a parameter,
        // and number fields are sent in their decimal toString() form.
        if (cateid != null) {
            params.put("cateid", cateid.toString());
        }
        if (sub_cateid != null) {
            params.put("sub_cateid", sub_cateid.toString());
        }
        if (public_id != null) {
            params.put("public_id", public_id);
        }
        if (isdcp != null) {
            params.put("isdcp", isdcp.toString());
        }
        if (chiecoin != null) {
            params.put("chiecoin", chiecoin.toString());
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
        if (noerrflg != null) {
            params.put("noerrflg", noerrflg.toString());
        }
        if (extend != null) {
            params.put("extend", extend.toString());
        }
        if (cflg != null) {
            params.put("cflg", cflg);
        }
        if (refurl != null) {
            params.put("refurl", refurl);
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
        if (reqanstype != null) {
            params.put("reqanstype", reqanstype.toString());
        }
        if (reqansage != null) {
            params.put("reqansage", reqansage.toString());
        }
        if (reqanssex != null) {
            params.put("reqanssex", reqanssex.toString());
        }
        if (reqansnn != null) {
            params.put("request_opt_nn", reqansnn);
        }
        // create() presets this to 6, so it is sent unless a caller sets device to null.
        if (device != null) {
            params.put("device", device.toString());
        }
        if (noteid != null) {
            params.put("noteid", noteid.toString());
        }
        if (notetitle != null) {
            params.put("notetitle", notetitle);
        }
        if (is_registed != null) {
            params.put("is_registed", is_registed);
        }
        if (locale != null) {
            params.put("locale", locale);
        }
        if (movie_id != null) {
            params.put("movie_id", movie_id.toString());
        }
        if (is_format_que != null) {
            params.put("is_format_que", is_format_que);
        }
        if (is_anonymity != null) {
            params.put("is_anonymity", is_anonymity.toString());
        }
        if (game_id != null) {
            params.put("game_id", game_id.toString());
        }
        if (repost != null) {
            params.put("repost", repost.toString());
        }
        if (is_emergency != null) {
            params.put("is_emergency", is_emergency.toString());
        }

        // A question with picture data is sent through the image-capable request.
        if (picdata == null) {
            // Both branches parse the response body with Gson inside map, so malformed JSON makes
            // the returned Single fail instead of emitting a response.
            return request("question", "do_post", accessToken, params, null)
                    .map(response -> new Gson().fromJson(response.getBody(), QuestionDoPostResponse.class));
        } else {
            // Uses the same API name, method, token and parameters as the plain call, and only the
            // request method differs.
            return requestWithImage("question", "do_post", accessToken, params, null)
                    .map(response -> new Gson().fromJson(response.getBody(), QuestionDoPostResponse.class));
        }
    }

    /**
     * Lombok fills in this class with the builder fields, build() and setters for every other
     * field, and the methods written here take the place of the generated ones with the same
     * names.
     */
    @SuppressWarnings("unused")
    public static class QuestionDoPostRequestBuilder {
        /**
         * Rejects null at once, so a missing token fails while the builder is used rather than
         * later at fetch().
         */
        public QuestionDoPostRequestBuilder accessToken(@NonNull String accessToken) {
            if (accessToken == null) {
                throw new NullPointerException("accessToken is marked non-null but is null");
            }
            this.accessToken = accessToken;
            return this;
        }

        public QuestionDoPostRequestBuilder content(@NonNull String content) {
            if (content == null) {
                throw new NullPointerException("content is marked non-null but is null");
            }
            this.content = content;
            return this;
        }

        public QuestionDoPostRequestBuilder sub_cateid(Long sub_cateid) {
            this.sub_cateid = sub_cateid;
            return this;
        }

        public QuestionDoPostRequestBuilder chiecoin(Long chiecoin) {
            this.chiecoin = chiecoin;
            return this;
        }

        /**
         * A non-null value here switches fetch() to the image-capable request.
         */
        public QuestionDoPostRequestBuilder picdata(String picdata) {
            this.picdata = picdata;
            return this;
        }

        public QuestionDoPostRequestBuilder is_anonymity(Long is_anonymity) {
            this.is_anonymity = is_anonymity;
            return this;
        }

        public QuestionDoPostRequestBuilder cateid(Long cateid) {
            this.cateid = cateid;
            return this;
        }

        public QuestionDoPostRequestBuilder reqanstype(Integer reqanstype) {
            this.reqanstype = reqanstype;
            return this;
        }

        public QuestionDoPostRequestBuilder reqansage(Integer reqansage) {
            this.reqansage = reqansage;
            return this;
        }

        public QuestionDoPostRequestBuilder reqanssex(Integer reqanssex) {
            this.reqanssex = reqanssex;
            return this;
        }

        /**
         * Replaces the 6 preset by create(), and null removes the device parameter from the
         * request.
         */
        public QuestionDoPostRequestBuilder device(Integer device) {
            this.device = device;
            return this;
        }
    }
}
