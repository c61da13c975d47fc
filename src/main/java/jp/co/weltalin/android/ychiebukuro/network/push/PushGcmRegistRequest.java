/*
 * Registers a device's push registration id through the "push" API's "gcm_regist" endpoint.
 * newBuilder sets the two required values, the token and the registration id. publicId, apiLevel
 * and version can be added to the builder before build(), and the constructor checks that the
 * required two are not null. fetch() sends the registration id every time, adds each optional
 * value only when it is non-null, and Gson-parses the body into a PushGcmRegistResponse.
 */
package jp.co.weltalin.android.ychiebukuro.network.push;

import com.google.gson.Gson;

import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.push2.PushGcmRegistResponse;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * Builderパターンを用いた、PushGcmRegistAPIへのリクエスト.
 */
@EqualsAndHashCode(callSuper = false)
public class PushGcmRegistRequest extends ChiebukuroApiClient
        implements Fetchable<PushGcmRegistResponse> {

    /**
     * Lombok adds null checks only for registrationId and accessToken, so build() throws
     * NullPointerException if either is missing, while the other three may stay null.
     */
    @Builder(builderMethodName = "create")
    PushGcmRegistRequest(String publicId,
            @NonNull String registrationId,
            String apiLevel,
            String version,
            @NonNull String accessToken) {
        this.publicId = publicId;
        this.registrationId = registrationId;
        this.apiLevel = apiLevel;
        this.version = version;
        this.accessToken = accessToken;
    }

    /**
     * 必須項目を設定済みのBuilderを返す.
     */
    public static PushGcmRegistRequestBuilder newBuilder(String accessToken, String registrationId) {
        // Returns a builder with both required values in place. Optional fields set later on the
        // same builder are added to the same request.
        PushGcmRegistRequestBuilder builder = create();
        builder.accessToken(accessToken);
        builder.registrationId(registrationId);
        return builder;
    }

    @Override
    public io.reactivex.Single<PushGcmRegistResponse> fetch() {
        HttpParameters parameters = new HttpParameters();
        // Each optional field is sent only when non-null. For example, setting only version yields
        // registration_id and version and leaves out public_id and api_level.
        if (publicId != null) parameters.put("public_id", publicId);
        // registrationId always has a value here because the constructor rejected null.
        parameters.put("registration_id", registrationId);
        if (apiLevel != null) parameters.put("api_level", apiLevel);
        if (version != null) parameters.put("version", version);
        // The body is parsed with a new default Gson, so this response type gets no custom
        // adapters, unlike the settings fetch.
        return callOAuthApiWithTimeout(
                "push",
                "gcm_regist",
                accessToken,
                parameters,
                null).map(apiResponse ->
                    new Gson().fromJson(apiResponse.getBody(),
                            PushGcmRegistResponse.class));
    }

    private String publicId;
    @NonNull private String registrationId;
    private String apiLevel;
    private String version;
    @NonNull private String accessToken;
}
