/*
 * Builds and sends the user API's commit_profile call. Callers start from builderWithAccessToken,
 * set only the profile fields they want to change, and build. fetch then copies every non-null
 * field into HttpParameters under its own field name, turning numbers into text with toString. It
 * sends them with the access token through the inherited callOAuthApiWithTimeout, and Gson turns
 * the reply body into a UserCommitProfileResponse inside the returned Single.
 */
package jp.co.weltalin.android.ychiebukuro.network.user;

import com.google.gson.Gson;

import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.user2.UserCommitProfileResponse;

import io.reactivex.Single;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * Equality and hashCode use only the fields declared here and ignore superclass state. The
 * constructor is package-private, so code outside this package creates instances only through the
 * builder.
 */
@EqualsAndHashCode(callSuper = false)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder(builderClassName = "UserCommitProfileRequestBuilder")
public class UserCommitProfileRequest extends ChiebukuroApiClient implements Fetchable<UserCommitProfileResponse> {

    /**
     * Every field uses a boxed or reference type so that null can mean "leave unchanged". A null
     * field is never sent; it is not sent as an empty value.
     */
    private Integer restype;
    private String nickname;
    private Integer reslevel;
    private Integer profflg;
    private Integer topflg;
    private Integer listflg;
    private Integer ignoreflg;
    private Integer extend;
    private Integer carrier;
    private Long userqalist;
    private Integer age;
    private Integer sex;
    private String picdata;
    private String name;
    private String job;
    private String comment;
    private String site1;
    private String site2;
    private String site3;
    private String blog1;
    private String blog2;
    private String blog3;
    private String imageflag;
    private String locale;
    private Integer commitflg;
    private String hobby01;
    private String hobby02;
    private String hobby03;
    private String hobby04;
    private String hobby05;
    private String hobby06;
    private String hobby07;
    private String hobby08;
    private String hobby09;
    private String hobby10;
    private Integer imagetype;

    /**
     * Lombok adds a null check to the generated constructor, so build() throws
     * NullPointerException if no token was set.
     */
    @NonNull private String accessToken;

    @Override
    public Single<UserCommitProfileResponse> fetch() {
        // Each line below adds one key only when its field is set. For example, with restype=1 and
        // nickname left null, the request carries restype="1" and no nickname key at all.
        final HttpParameters parameters = new HttpParameters();
        if (restype != null) parameters.put("restype", restype.toString());
        if (nickname != null) parameters.put("nickname", nickname);
        if (reslevel != null) parameters.put("reslevel", reslevel.toString());
        if (profflg != null) parameters.put("profflg", profflg.toString());
        if (topflg != null) parameters.put("topflg", topflg.toString());
        if (listflg != null) parameters.put("listflg", listflg.toString());
        if (ignoreflg != null) parameters.put("ignoreflg", ignoreflg.toString());
        if (extend != null) parameters.put("extend", extend.toString());
        if (carrier != null) parameters.put("carrier", carrier.toString());
        // userqalist is the one Long field; Long.toString writes it as a decimal string, like the
        // Integer fields.
        if (userqalist != null) parameters.put("userqalist", userqalist.toString());
        if (age != null) parameters.put("age", age.toString());
        if (sex != null) parameters.put("sex", sex.toString());
        if (picdata != null) parameters.put("picdata", picdata);
        if (name != null) parameters.put("name", name);
        if (job != null) parameters.put("job", job);
        if (comment != null) parameters.put("comment", comment);
        if (site1 != null) parameters.put("site1", site1);
        if (site2 != null) parameters.put("site2", site2);
        if (site3 != null) parameters.put("site3", site3);
        if (blog1 != null) parameters.put("blog1", blog1);
        if (blog2 != null) parameters.put("blog2", blog2);
        if (blog3 != null) parameters.put("blog3", blog3);
        if (imageflag != null) parameters.put("imageflag", imageflag);
        if (locale != null) parameters.put("locale", locale);
        if (commitflg != null) parameters.put("commitflg", commitflg.toString());
        if (hobby01 != null) parameters.put("hobby01", hobby01);
        if (hobby02 != null) parameters.put("hobby02", hobby02);
        if (hobby03 != null) parameters.put("hobby03", hobby03);
        if (hobby04 != null) parameters.put("hobby04", hobby04);
        if (hobby05 != null) parameters.put("hobby05", hobby05);
        if (hobby06 != null) parameters.put("hobby06", hobby06);
        if (hobby07 != null) parameters.put("hobby07", hobby07);
        if (hobby08 != null) parameters.put("hobby08", hobby08);
        if (hobby09 != null) parameters.put("hobby09", hobby09);
        if (hobby10 != null) parameters.put("hobby10", hobby10);
        if (imagetype != null) parameters.put("imagetype", imagetype.toString());

        // The "user" group and "commit_profile" name pick the endpoint. If Gson throws on a
        // malformed body inside map, the Single ends with that error instead of a value.
        return callOAuthApiWithTimeout("user", "commit_profile", accessToken, parameters, null).map(response -> {
            Gson gson = new Gson();
            return gson.fromJson(response.getBody(), UserCommitProfileResponse.class);
        });
    }

    /**
     * This is the preferred entry point. It returns a builder that already holds the only required
     * value, so build() succeeds as long as the token passed here is not null.
     */
    public static UserCommitProfileRequest.UserCommitProfileRequestBuilder builderWithAccessToken(String accessToken) {
        UserCommitProfileRequest.UserCommitProfileRequestBuilder builder = UserCommitProfileRequest.builder();
        builder.accessToken(accessToken);
        return builder;
    }
}
