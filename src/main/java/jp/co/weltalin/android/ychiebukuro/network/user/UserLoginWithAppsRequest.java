/*
 * Checks the login state for an access token via user/login_with_apps on the OAuth path, with no
 * extra parameters. ofAccessToken, or newBuilder plus setAccessToken, fills the builder, and
 * build() creates the request. fetch() passes the reply to parseResponse, which copes with a
 * Result field that arrives as an empty array.
 */
package jp.co.weltalin.android.ychiebukuro.network.user;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.Single;

import jp.co.weltalin.android.ychiebukuro.network.ApiResponse;
import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.user2.UserLoginWithAppsResponse;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * ログイン状態の確認
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@EqualsAndHashCode(callSuper = false)
public class UserLoginWithAppsRequest extends ChiebukuroApiClient implements Fetchable<UserLoginWithAppsResponse> {

    /**
     * アクセストークン
     */
    @NonNull
    private String accessToken;

    public static UserLoginWithAppsRequestBuilder ofAccessToken(String accessToken) {
        UserLoginWithAppsRequestBuilder builder = UserLoginWithAppsRequest.newBuilder();
        builder.setAccessToken(accessToken);
        return builder;
    }

    public static UserLoginWithAppsRequestBuilder newBuilder() {
        return new UserLoginWithAppsRequestBuilder();
    }

    @Override
    public Single<UserLoginWithAppsResponse> fetch() {
        // Left empty because the token goes to callOAuthApi separately and this call has no
        // optional inputs.
        final HttpParameters params = new HttpParameters();
        return callOAuthApi("user", "login_with_apps", accessToken, params, null)
                .map(response -> {
                    return parseResponse(response);
                });
    }

    /**
     * Parses the body once as-is, and retries with rewritten text only on JsonSyntaxException. The
     * rewrite matches the exact characters "Result":[] with no spaces, so other spellings are left
     * unchanged. A second failure is not caught and becomes the Single's error through map.
     */
    private UserLoginWithAppsResponse parseResponse(ApiResponse response) {
        UserLoginWithAppsResponse modelResponse;
        try {
            modelResponse = new Gson().fromJson(response.getBody(), UserLoginWithAppsResponse.class);
        } catch (final JsonSyntaxException e) {
            // Resultが空配列で返ってきた場合は空オブジェクトに置き換えて再度パースする
            modelResponse = new Gson().fromJson(response.getBody().replace("\"Result\":[]", "\"Result\":{}"), UserLoginWithAppsResponse.class);
        }
        return modelResponse;
    }

    public static class UserLoginWithAppsRequestBuilder {
        private String accessToken;

        UserLoginWithAppsRequestBuilder() {
        }

        public UserLoginWithAppsRequest.UserLoginWithAppsRequestBuilder setAccessToken(@NonNull String accessToken) {
            if (accessToken == null) {
                throw new NullPointerException("accessToken is marked non-null but is null");
            } else {
                this.accessToken = accessToken;
                return this;
            }
        }

        public String toString() {
            return "UserLoginWithAppsRequest.UserLoginWithAppsRequestBuilder(accessToken=" + this.accessToken + ")";
        }

        public UserLoginWithAppsRequest build() {
            return new UserLoginWithAppsRequest(this.accessToken);
        }
    }
}
