/*
 * Registers member data for the token's user through user/regist_member, sending nickname and
 * restype only when they are set. It goes through callOAuthApiWithTimeout rather than the
 * callOAuthApi used by the blacklist, profile and login requests. The reply body is parsed with
 * Gson into a UserRegistMemberResponse. Only the access token is required, and it is checked for
 * null both in the builder setter and in the constructor.
 */
package jp.co.weltalin.android.ychiebukuro.network.user;

import com.google.gson.Gson;

import io.reactivex.Single;

import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.user2.UserRegistMemberResponse;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * 会員情報登録
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@EqualsAndHashCode(callSuper = false)
public class UserRegistMemberRequest extends ChiebukuroApiClient implements Fetchable<UserRegistMemberResponse> {

    private String nickname;

    /**
     * リソースタイプ
     */
    private Integer restype;

    /**
     * アクセストークン
     */
    @NonNull
    private String accessToken;

    public static UserRegistMemberRequestBuilder newBuilder() {
        return new UserRegistMemberRequestBuilder();
    }

    /**
     * Convenience start that checks the token at once, because setAccessToken rejects null with
     * NullPointerException.
     */
    public static UserRegistMemberRequestBuilder ofAccessToken(String accessToken) {
        UserRegistMemberRequestBuilder builder = UserRegistMemberRequest.newBuilder();
        builder.setAccessToken(accessToken);
        return builder;
    }

    @Override
    public Single<UserRegistMemberResponse> fetch() {
        // Only non-null fields become parameters. restype is sent as its decimal string, so
        // restype 2 gives restype=2.
        final HttpParameters params = new HttpParameters();
        if (nickname != null) {
            params.put("nickname", nickname);
        }
        if (restype != null) {
            params.put("restype", restype.toString());
        }

        return callOAuthApiWithTimeout("user", "regist_member", accessToken, params, null)
                .map(response -> new Gson().fromJson(response.getBody(), UserRegistMemberResponse.class));
    }

    public static class UserRegistMemberRequestBuilder {
        private String nickname;
        private Integer restype;
        private String accessToken;

        UserRegistMemberRequestBuilder() {
        }

        public UserRegistMemberRequest.UserRegistMemberRequestBuilder setAccessToken(@NonNull String accessToken) {
            if (accessToken == null) {
                throw new NullPointerException("accessToken is marked non-null but is null");
            } else {
                this.accessToken = accessToken;
                return this;
            }
        }

        public String toString() {
            return "UserRegistMemberRequest.UserRegistMemberRequestBuilder(nickname=" + this.nickname + ", restype=" + this.restype + ", accessToken=" + this.accessToken + ")";
        }

        /**
         * The constructor's Lombok null check on accessToken throws NullPointerException if the
         * builder never received a token.
         */
        public UserRegistMemberRequest build() {
            return new UserRegistMemberRequest(this.nickname, this.restype, this.accessToken);
        }
    }
}
