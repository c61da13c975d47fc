/*
 * Requests the bridge category listing through the inherited public call, with no parameters and
 * no access token, and parses the JSON reply body into a BridgeCategoryResponse with Gson.
 */
package jp.co.weltalin.android.ychiebukuro.network.bridge;

import com.google.gson.Gson;

import io.reactivex.Single;
import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.bridge2.BridgeCategoryResponse;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.val;

/**
 * The class declares no fields, so the generated equals and hashCode treat every instance as the
 * same request.
 */
@Builder
@EqualsAndHashCode
public class BridgeCategoryRequest extends ChiebukuroApiClient implements Fetchable<BridgeCategoryResponse> {

    @Override
    public Single<BridgeCategoryResponse> fetch() {
        val resource = "bridge";
        val action = "category";
        val params = new HttpParameters();

        return callPublicApi(resource, action, params, null)
                .map(apiResponse -> (new Gson()).fromJson(apiResponse.getBody(), BridgeCategoryResponse.class));
    }
}
