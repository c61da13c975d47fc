/*
 * Sends the "notice"/"all_read" OAuth call through the timeout variant and maps the response body
 * to NoticeAllReadResponse with Gson. public_id is the only optional parameter. Lombok's @NonNull
 * makes the constructor, and so build(), throw NullPointerException when accessToken is null.
 */
package jp.co.weltalin.android.ychiebukuro.network.notice;

import com.google.gson.Gson;

import io.reactivex.Single;
import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.notice2.NoticeAllReadResponse;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

@Builder(builderClassName = "NoticeAllReadRequestBuilder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@EqualsAndHashCode(callSuper = false)
public class NoticeAllReadRequest extends ChiebukuroApiClient implements Fetchable<NoticeAllReadResponse> {
    private String public_id;
    @NonNull
    private String accessToken;

    public static NoticeAllReadRequestBuilder builderWithAccessToken(String accessToken) {
        return NoticeAllReadRequest.builder().accessToken(accessToken);
    }

    @Override
    public Single<NoticeAllReadResponse> fetch() {
        HttpParameters params = new HttpParameters();

        // public_id is sent only when set; otherwise the call carries no parameters of its own.
        if (null != this.public_id)
            params.put("public_id", this.public_id);

        return callOAuthApiWithTimeout("notice", "all_read", this.accessToken, params, null)
                .map(response -> new Gson().fromJson(response.getBody(), NoticeAllReadResponse.class));
    }
}
