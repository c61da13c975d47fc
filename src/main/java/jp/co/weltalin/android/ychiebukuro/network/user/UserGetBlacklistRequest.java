/*
 * Builds and sends the user/get_blacklist call on the OAuth path and turns the reply body into a
 * UserGetBlacklistResponse with Gson. A caller starts from ofAccessToken or newBuilder, fills the
 * builder and calls build(). Subscribing to fetch() then sends each non-null optional field as a
 * parameter. Equality and hash come from the four fields alone, not from the client superclass.
 */
package jp.co.weltalin.android.ychiebukuro.network.user;

import com.google.gson.Gson;

import io.reactivex.Single;

import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.user2.UserGetBlacklistResponse;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * ブラックリスト取得
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@EqualsAndHashCode(callSuper = false)
public class UserGetBlacklistRequest extends ChiebukuroApiClient implements Fetchable<UserGetBlacklistResponse> {

    private String nickname;

    /**
     * 対象ユーザのYID
     */
    private String target_yid;

    private Integer reslevel;

    /**
     * アクセストークン
     */
    @NonNull
    private String accessToken;

    /**
     * Shortcut for the usual case. It sets the token and fixes reslevel to 1, so fetch() sends
     * reslevel=1 unless setResLevel later changes or clears it. A null token throws
     * NullPointerException here.
     */
    public static UserGetBlacklistRequestBuilder ofAccessToken(String accessToken) {
        UserGetBlacklistRequestBuilder builder = UserGetBlacklistRequest.newBuilder();
        builder.setAccessToken(accessToken);
        builder.setResLevel(1);
        return builder;
    }

    public static UserGetBlacklistRequestBuilder newBuilder() {
        return new UserGetBlacklistRequestBuilder();
    }

    @Override
    public Single<UserGetBlacklistResponse> fetch() {
        // Each optional field becomes a parameter only when non-null. For example,
        // ofAccessToken(t).build() sends just reslevel=1 besides the token.
        final HttpParameters params = new HttpParameters();
        if (nickname != null) {
            params.put("nickname", nickname);
        }
        if (target_yid != null) {
            params.put("target_yid", target_yid);
        }
        if (reslevel != null) {
            params.put("reslevel", reslevel.toString());
        }
        // The Gson parse runs inside map, so a malformed body reaches the subscriber as an error
        // rather than being thrown from fetch().
        return callOAuthApi("user", "get_blacklist", accessToken, params, null)
                .map(response -> new Gson().fromJson(response.getBody(), UserGetBlacklistResponse.class));
    }

    public static class UserGetBlacklistRequestBuilder {
        private String nickname;
        private String target_yid;
        private Integer reslevel;
        private String accessToken;

        UserGetBlacklistRequestBuilder() {
        }

        public UserGetBlacklistRequest.UserGetBlacklistRequestBuilder setResLevel(Integer reslevel) {
            this.reslevel = reslevel;
            return this;
        }

        public UserGetBlacklistRequest.UserGetBlacklistRequestBuilder setAccessToken(@NonNull String accessToken) {
            if (accessToken == null) {
                throw new NullPointerException("accessToken is marked non-null but is null");
            } else {
                this.accessToken = accessToken;
                return this;
            }
        }

        public String toString() {
            return "UserGetBlacklistRequest.UserGetBlacklistRequestBuilder(nickname=" + this.nickname + ", target_yid=" + this.target_yid + ", reslevel=" + this.reslevel + ", accessToken=" + this.accessToken + ")";
        }

        public UserGetBlacklistRequest build() {
            return new UserGetBlacklistRequest(this.nickname, this.target_yid, this.reslevel, this.accessToken);
        }
    }
}
