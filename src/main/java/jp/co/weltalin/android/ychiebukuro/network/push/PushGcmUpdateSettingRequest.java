/*
 * Updates the push notification settings through the "push" API's "gcm_update_setting" endpoint.
 * Only the access token is required. publicId, apiLevel, version and settingJson are each optional
 * and are set on the builder returned by newBuilder or create. fetch() includes only the values
 * that are non-null, makes the OAuth call and parses the body into a PushGcmUpdateSettingResponse
 * with a default Gson.
 */
package jp.co.weltalin.android.ychiebukuro.network.push;

import com.google.gson.Gson;

import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.push2.PushGcmUpdateSettingResponse;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * Builderパターンを用いた、PushGcmUpdateSettingAPIへのリクエスト.
 */
@EqualsAndHashCode(callSuper = false)
public class PushGcmUpdateSettingRequest extends ChiebukuroApiClient
        implements Fetchable<PushGcmUpdateSettingResponse> {

    /**
     * Only accessToken gets a Lombok null check, so build() succeeds with every other field left
     * null.
     */
    @Builder(builderMethodName = "create")
    PushGcmUpdateSettingRequest(String publicId,
            String apiLevel,
            String version,
            String settingJson,
            @NonNull String accessToken) {
        this.publicId = publicId;
        this.apiLevel = apiLevel;
        this.version = version;
        this.settingJson = settingJson;
        this.accessToken = accessToken;
    }

    /**
     * 必須項目を設定済みのBuilderを返す.
     */
    public static PushGcmUpdateSettingRequestBuilder newBuilder(String accessToken) {
        // With only the token set, build() is valid but sends no settings. Callers set settingJson
        // or the other values on this builder first.
        PushGcmUpdateSettingRequestBuilder builder = create();
        builder.accessToken(accessToken);
        return builder;
    }

    @Override
    public io.reactivex.Single<PushGcmUpdateSettingResponse> fetch() {
        HttpParameters parameters = new HttpParameters();
        // Each value is added only when non-null, so unset fields are left out of the request. A
        // request built from the token alone sends empty parameters.
        if (publicId != null) parameters.put("public_id", publicId);
        if (apiLevel != null) parameters.put("api_level", apiLevel);
        if (version != null) parameters.put("version", version);
        // settingJson is passed as one text value exactly as given. Nothing here checks that it is
        // valid JSON.
        if (settingJson != null) parameters.put("setting_json", settingJson);

        return callOAuthApiWithTimeout(
                "push",
                "gcm_update_setting",
                accessToken,
                parameters,
                null).map(apiResponse ->
                    new Gson().fromJson(apiResponse.getBody(),
                            PushGcmUpdateSettingResponse.class));
    }

    private String publicId;
    private String apiLevel;
    private String version;
    private String settingJson;
    @NonNull private String accessToken;
}
