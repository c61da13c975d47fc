/*
 * Builds and sends the user API's delete_blacklist call. The builder must get blackid and the
 * access token, and builderWithIds sets both. fetch always sends blackid, adds public_id only when
 * it is set, and uses Gson to turn the reply into a UserDeleteBlacklistResponse.
 */
package jp.co.weltalin.android.ychiebukuro.network.user;

import com.google.gson.Gson;

import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.user2.UserDeleteBlacklistResponse;

import io.reactivex.Single;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

@EqualsAndHashCode(callSuper = false)
@Builder(builderClassName = "UserDeleteBlacklistRequestBuilder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class UserDeleteBlacklistRequest extends ChiebukuroApiClient implements Fetchable<UserDeleteBlacklistResponse> {
    private String public_id;
    /**
     * Both required fields get Lombok null checks in the constructor, so build() throws
     * NullPointerException when either one is missing.
     */
    @NonNull private String blackid;
    @NonNull private String accessToken;

    @Override
    public Single<UserDeleteBlacklistResponse> fetch() {
        final HttpParameters parameters = new HttpParameters();

        if (public_id != null) parameters.put("public_id", public_id);
        // No null guard is needed here, because the constructor has already rejected a null
        // blackid.
        parameters.put("blackid", blackid);

        return callOAuthApiWithTimeout("user", "delete_blacklist", accessToken, parameters, null).map(response -> {
            Gson gson = new Gson();
            return gson.fromJson(response.getBody(), UserDeleteBlacklistResponse.class);
        });
    }

    /**
     * The builder comes back with both required values set; callers may still add public_id before
     * calling build().
     */
    public static UserDeleteBlacklistRequest.UserDeleteBlacklistRequestBuilder builderWithIds(String accessToken, String blackid) {
        UserDeleteBlacklistRequest.UserDeleteBlacklistRequestBuilder builder = UserDeleteBlacklistRequest.builder();
        builder.accessToken(accessToken);
        builder.blackid(blackid);

        return builder;
    }
}
