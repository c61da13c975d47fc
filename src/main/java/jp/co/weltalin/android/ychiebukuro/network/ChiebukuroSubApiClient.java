package jp.co.weltalin.android.ychiebukuro.network;

import io.reactivex.Single;

/**
 * Base of the requests to the secondary resources of the Q&A API (stream/get): public reads only,
 * on the same host and with the same URL, method and error rules as {@link ChiebukuroApiClient}.
 */
public class ChiebukuroSubApiClient extends RxHttpClient {

    /** Public read: GET {@code <base>/<resource>/<action>} with the parameters in the query. */
    protected Single<ApiResponse> callPublicApi(String resource, String action, HttpParameters params, HttpHeaders headers) {
        setTimeout(ChiebukuroApiClient.DEFAULT_READ_TIMEOUT);
        return ChiebukuroApiClient.mapErrors(get2(ChiebukuroApiClient.buildUrl(resource, action), params, headers));
    }
}
