/*
 * Sends a blackid, plus public_id when set, to the OAuth "user"/"add_blacklist" call with the
 * given access token, then parses the reply body into a UserAddBlacklistResponse.
 * forAccessTokenAndBlackId fills both required fields; build() creates the request and fetch
 * returns a Single for the caller to subscribe to.
 */
package jp.co.weltalin.android.ychiebukuro.network.user;

import com.google.gson.Gson;

import io.reactivex.Single;
import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.user2.UserAddBlacklistResponse;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

@Builder(setterPrefix = "set")
@EqualsAndHashCode(callSuper = false)
public class UserAddBlacklistRequest extends ChiebukuroApiClient implements Fetchable<UserAddBlacklistResponse> {
    /**
     * Optional: it is left out of the parameters when null, and unlike the other two fields the
     * builder does not null-check it.
     */
    private String public_id;

    @NonNull
    private String blackid;

    @NonNull
    private String accessToken;

    public static UserAddBlacklistRequestBuilder forAccessTokenAndBlackId(String accessToken, String blackId) {
        UserAddBlacklistRequestBuilder userAddBlacklistRequestBuilder = UserAddBlacklistRequest.builder();
        userAddBlacklistRequestBuilder.setAccessToken(accessToken);
        userAddBlacklistRequestBuilder.setBlackid(blackId);
        return userAddBlacklistRequestBuilder;
    }

    @Override
    public Single<UserAddBlacklistResponse> fetch() {
        final HttpParameters httpParameters = new HttpParameters();
        if (this.public_id != null) {
            httpParameters.put("public_id", this.public_id);
        }
        httpParameters.put("blackid", this.blackid);
        // The access token is passed as its own argument to the OAuth call rather than among
        // httpParameters, and this uses the timeout variant of the call.
        return callOAuthApiWithTimeout("user", "add_blacklist", this.accessToken, httpParameters, null)
                .map(p -> (new Gson().fromJson(p.getBody(), UserAddBlacklistResponse.class)));
    }
}
