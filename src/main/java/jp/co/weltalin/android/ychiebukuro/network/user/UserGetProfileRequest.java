/*
 * Fetches a user's profile through user/get_profile, choosing the public or the OAuth entry point
 * by whether an access token is present. The builder collects values, and build() passes all
 * fifteen into the package-level constructor in field order. fetch() turns each non-null field
 * into a string parameter and parses the reply body with Gson into a UserGetProfileResponse. On
 * the tokenless path the nickname becomes mandatory.
 */
package jp.co.weltalin.android.ychiebukuro.network.user;

import android.text.TextUtils;

import com.google.gson.Gson;

import io.reactivex.Single;

import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.user2.UserGetProfileResponse;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;

/**
 * プロフィール取得
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@EqualsAndHashCode(callSuper = false)
public class UserGetProfileRequest extends ChiebukuroApiClient implements Fetchable<UserGetProfileResponse> {

    /**
     * リソースタイプ
     */
    private Integer restype;

    private String nickname;

    private Integer reslevel;

    /**
     * プロフィールを取得するか
     */
    private Integer profflg;

    private Integer topflg;

    private Integer listflg;

    private Integer ignoreflg;

    private Integer extend;

    private Integer carrier;

    private Long userqalist;

    private Integer imageflag;

    private Integer commitflg;

    private Integer imagetype;

    /**
     * プロフィールのYIDを返すか
     */
    private Integer fetch_yid_profile;

    /**
     * アクセストークン
     */
    private String accessToken;

    public static UserGetProfileRequestBuilder newBuilder() {
        return new UserGetProfileRequestBuilder();
    }

    /**
     * Same as newBuilder. Both give an empty builder with no token, which sends fetch() down the
     * public path unless a token is set.
     */
    public static UserGetProfileRequestBuilder createBuilder() {
        return newBuilder();
    }

    @Override
    public Single<UserGetProfileResponse> fetch() {
        // Parameters are added only for non-null values, so an unset flag is left out of the
        // request rather than sent as 0 or empty.
        final HttpParameters params = new HttpParameters();
        if (restype != null) {
            params.put("restype", restype.toString());
        }
        // A non-null but empty nickname is still put, with an empty value. The tokenless check
        // below rejects only null.
        if (nickname != null) {
            params.put("nickname", nickname);
        }
        if (reslevel != null) {
            params.put("reslevel", reslevel.toString());
        }
        if (profflg != null) {
            params.put("profflg", profflg.toString());
        }
        if (topflg != null) {
            params.put("topflg", topflg.toString());
        }
        if (listflg != null) {
            params.put("listflg", listflg.toString());
        }
        if (ignoreflg != null) {
            params.put("ignoreflg", ignoreflg.toString());
        }
        if (extend != null) {
            params.put("extend", extend.toString());
        }
        if (carrier != null) {
            params.put("carrier", carrier.toString());
        }
        if (userqalist != null) {
            params.put("userqalist", userqalist.toString());
        }
        if (imageflag != null) {
            params.put("imageflag", imageflag.toString());
        }
        if (commitflg != null) {
            params.put("commitflg", commitflg.toString());
        }
        if (imagetype != null) {
            params.put("imagetype", imagetype.toString());
        }
        if (fetch_yid_profile != null) {
            params.put("fetch_yid_profile", fetch_yid_profile.toString());
        }
        // アクセストークンがなければnicknameを指定して認証なしで取得する
        if (TextUtils.isEmpty(accessToken)) {
            // An empty-string token counts as absent too, since TextUtils.isEmpty checks both null
            // and zero length. The failure comes back as an errored Single rather than being
            // thrown, so callers see IllegalArgumentException in onError. For example,
            // newBuilder().build().fetch() ends here, while setNickname("abc") alone reaches
            // callPublicApi with nickname=abc.
            if (nickname == null) {
                return Single.error(new IllegalArgumentException());
            }
            return callPublicApi("user", "get_profile", params, null)
                    .map(response -> new Gson().fromJson(response.getBody(), UserGetProfileResponse.class));
        }
        // With a token the nickname is optional. If set, it travels as an ordinary parameter
        // alongside the token.
        return callOAuthApi("user", "get_profile", accessToken, params, null)
                .map(response -> new Gson().fromJson(response.getBody(), UserGetProfileResponse.class));
    }

    public static class UserGetProfileRequestBuilder {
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
        private Integer imageflag;
        private Integer commitflg;
        private Integer imagetype;
        private Integer fetch_yid_profile;
        private String accessToken;

        UserGetProfileRequestBuilder() {
        }

        public UserGetProfileRequest.UserGetProfileRequestBuilder setFetchYidProfile(Integer fetch_yid_profile) {
            this.fetch_yid_profile = fetch_yid_profile;
            return this;
        }

        public UserGetProfileRequest.UserGetProfileRequestBuilder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public UserGetProfileRequest.UserGetProfileRequestBuilder setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public String toString() {
            return "UserGetProfileRequest.UserGetProfileRequestBuilder(restype=" + this.restype + ", nickname=" + this.nickname + ", reslevel=" + this.reslevel + ", profflg=" + this.profflg + ", topflg=" + this.topflg + ", listflg=" + this.listflg + ", ignoreflg=" + this.ignoreflg + ", extend=" + this.extend + ", carrier=" + this.carrier + ", userqalist=" + this.userqalist + ", imageflag=" + this.imageflag + ", commitflg=" + this.commitflg + ", imagetype=" + this.imagetype + ", fetch_yid_profile=" + this.fetch_yid_profile + ", accessToken=" + this.accessToken + ")";
        }

        public UserGetProfileRequest build() {
            return new UserGetProfileRequest(this.restype, this.nickname, this.reslevel, this.profflg, this.topflg, this.listflg, this.ignoreflg, this.extend, this.carrier, this.userqalist, this.imageflag, this.commitflg, this.imagetype, this.fetch_yid_profile, this.accessToken);
        }
    }
}
