/*
 * Tracks requests in flight so that an equal request is not sent twice at the same time.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import jp.co.weltalin.android.ychiebukuro.common.util.RxSingleUtils;
import jp.co.weltalin.android.ychiebukuro.network.exception.DuplicateRequestException;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;

public class RequestModel {
    private List<Fetchable> pendingRequests = new ArrayList<>();

    protected <T> Single<T> dedupRequest(Fetchable<T> request) {
        // Matching uses the request's equals; a duplicate gets an error Single instead of a second
        // fetch.
        if (pendingRequests.contains(request)) {
            return Single.error(new DuplicateRequestException());
        }

        pendingRequests.add(request);
        // The request is registered at call time and removed by the finally action once the fetch
        // ends.
        return RxSingleUtils.withFinallyAction(request.fetch(), () -> pendingRequests.remove(request));
    }
}
