/*
 * Issues the suggestion GET through RxHttpClient's get, reusing ChiebukuroApiClient's base URL,
 * read timeout and error mapping, so failures surface the same way as the main API's.
 */
package jp.co.weltalin.android.ychiebukuro.network;

import io.reactivex.Single;

/**
 * Base of the search-suggestion request: GET {@code <base>/suggest} on the Q&A API host (the
 * setting {@code chiebukuro.api.url}) with the parameters in the query.
 */
public class SuggestSearchApi extends RxHttpClient {

    protected Single<ApiResponse> searchSuggest(HttpParameters params, HttpHeaders headers) {
        // The timeout is set on this client before every request.
        setTimeout(ChiebukuroApiClient.DEFAULT_READ_TIMEOUT);
        return ChiebukuroApiClient.mapErrors(get(ChiebukuroApiClient.baseUrl() + "/suggest", params, headers));
    }
}
