/*
 * Sends the "notice"/"list_for_ios_v4" OAuth call and maps the response body to
 * NoticeListForIosV4Response with Gson. Unlike the read and all_read requests, it uses
 * callOAuthApi rather than the timeout variant. accessToken is required: a null token makes the
 * Lombok-generated constructor throw NullPointerException when build() runs.
 */
package jp.co.weltalin.android.ychiebukuro.network.notice;

import com.google.gson.Gson;

import io.reactivex.Single;
import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.notice2.NoticeListForIosV4Response;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

@Builder(builderClassName = "NoticeListForIosV4RequestBuilder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@EqualsAndHashCode(callSuper = false)
public class NoticeListForIosV4Request extends ChiebukuroApiClient implements Fetchable<NoticeListForIosV4Response> {
    private String public_id;
    @NonNull
    private String accessToken;

    /**
     * Presets the required token; public_id can still be added on the returned builder before
     * build().
     */
    public static NoticeListForIosV4RequestBuilder builderWithAccessToken(String accessToken) {
        return NoticeListForIosV4Request.builder().accessToken(accessToken);
    }

    @Override
    public Single<NoticeListForIosV4Response> fetch() {
        HttpParameters params = new HttpParameters();

        // public_id is omitted when null rather than sent as an empty value.
        if (null != this.public_id)
            params.put("public_id", this.public_id);

        return callOAuthApi("notice", "list_for_ios_v4", this.accessToken, params, null)
                .map(response -> new Gson().fromJson(response.getBody(), NoticeListForIosV4Response.class));
    }
}
