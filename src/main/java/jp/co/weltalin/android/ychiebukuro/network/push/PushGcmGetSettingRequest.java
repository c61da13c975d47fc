/*
 * Reads the push notification settings through the "push" API's "gcm_get_setting" endpoint. The
 * builder needs only the access token, and publicId is optional. fetch() adds public_id only when
 * it was set and calls callOAuthApi, not the timeout variant the other requests here use. It then
 * parses the body with a Gson set up so that boolean fields go through BooleanIntAdapter.
 */
package jp.co.weltalin.android.ychiebukuro.network.push;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import jp.co.weltalin.android.ychiebukuro.common.util.BooleanIntAdapter;
import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.push2.PushGcmGetSettingResponse;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * Builderパターンを用いた、PushGcmGetSettingAPIへのリクエスト.
 */
@EqualsAndHashCode(callSuper = false)
public class PushGcmGetSettingRequest extends ChiebukuroApiClient
        implements Fetchable<PushGcmGetSettingResponse> {

    /**
     * publicId may be null and skips the null check that Lombok adds for accessToken.
     */
    @Builder(builderMethodName = "create")
    PushGcmGetSettingRequest(String publicId,
            @NonNull String accessToken) {
        this.publicId = publicId;
        this.accessToken = accessToken;
    }

    /**
     * 必須項目を設定済みのBuilderを返す.
     */
    public static PushGcmGetSettingRequestBuilder newBuilder(String accessToken) {
        // Sets only the token. publicId can still be set on the returned builder before build().
        PushGcmGetSettingRequestBuilder builder = create();
        builder.accessToken(accessToken);
        return builder;
    }

    @Override
    public io.reactivex.Single<PushGcmGetSettingResponse> fetch() {
        HttpParameters parameters = new HttpParameters();
        // A null publicId leaves the parameter out entirely, so with only the token set the call
        // goes out with empty parameters.
        if (publicId != null) parameters.put("public_id", publicId);

        // One adapter instance is registered for both Boolean.class and boolean.class, because
        // Gson picks adapters by exact type. Without both registrations, fields of the other form
        // would fall back to Gson's default boolean handling.
        BooleanIntAdapter booleanIntAdapter = new BooleanIntAdapter();
        // The gson instance is final because the map lambda below captures it, and each fetch()
        // builds its own instance.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, booleanIntAdapter)
                .registerTypeAdapter(boolean.class, booleanIntAdapter)
                .create();
        return callOAuthApi(
                "push",
                "gcm_get_setting",
                accessToken,
                parameters,
                null).map(apiResponse ->
                        gson.fromJson(apiResponse.getBody(),
                                PushGcmGetSettingResponse.class));
    }

    private String publicId;
    @NonNull private String accessToken;
}
