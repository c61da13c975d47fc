/*
 * Downloads a JSON document and parses it into VersionCheckResponse with Gson; the class has no
 * fields, so create just returns an empty builder.
 */
package jp.co.weltalin.android.ychiebukuro.network.request;

import com.google.gson.Gson;

import jp.co.weltalin.android.ychiebukuro.network.RxHttpClient;
import jp.co.weltalin.android.ychiebukuro.network.response.VersionCheckResponse;

import lombok.Builder;
import lombok.EqualsAndHashCode;

@Builder
@EqualsAndHashCode(callSuper = false)
public class VersionCheckRequest extends RxHttpClient implements Fetchable<VersionCheckResponse> {

    private static final String VERSION_CHECK_URL = "https://static.example/dl/qa/android/update.json";

    public static VersionCheckRequestBuilder create() {
        return builder();
    }

    @Override
    public io.reactivex.Single<VersionCheckResponse> fetch() {
        // The chiebukuro.versioncheck.url system property, when set, replaces VERSION_CHECK_URL. A
        // body Gson cannot map surfaces as an error on the returned Single.
        return get(System.getProperty("chiebukuro.versioncheck.url", VERSION_CHECK_URL), null, null).map(response -> {
            Gson gson = new Gson();
            return gson.fromJson(response.getBody(), VersionCheckResponse.class);
        });
    }
}
