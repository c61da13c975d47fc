/*
 * Sends a caller-supplied string as the body parameter of the bridge dcp call, through the
 * inherited public call with a timeout, and reduces the reply to an array of CatListItem. Parsing
 * accepts two response shapes: it tries the list form first, then wraps a single item in a
 * one-element array.
 */
package jp.co.weltalin.android.ychiebukuro.network.bridge;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.Single;
import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.bridge2.BridgeDcpResponse;
import jp.co.weltalin.android.ychiebukuro.network.bridge2.BridgeDcpSingleItemResponse;
import jp.co.weltalin.android.ychiebukuro.network.bridge2.CatListItem;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.val;

@Builder
@EqualsAndHashCode
public class BridgeDcpRequest extends ChiebukuroApiClient implements Fetchable<CatListItem[]> {
    /**
     * Required: Lombok rejects a null body at build time with a NullPointerException, and because
     * the field is final it cannot change after the request is built.
     */
    @NonNull
    private final String body;

    public static BridgeDcpRequestBuilder create(String body) {
        return builder()
                .body(body)
                ;
    }

    @Override
    public Single<CatListItem[]> fetch() {

        val resource = "bridge";
        val action = "dcp";
        val params = new HttpParameters();

        params.put("body", body);

        return callPublicApiWithTimeout(resource, action, params, null)
                .map(apiResponse -> {
                    // The response holds either a list of items or a single item; anything else yields an empty result
                    try {
                        return (new Gson()).fromJson(apiResponse.getBody(), BridgeDcpResponse.class).getFeed().getResult().getCatList().getItem();
                    } catch (JsonSyntaxException e1) {
                        try {
                            return new CatListItem[]{(new Gson()).fromJson(apiResponse.getBody(), BridgeDcpSingleItemResponse.class).getFeed().getResult().getCatList().getItem()};
                        } catch (JsonSyntaxException e2) {
                            // Reached only when neither shape parses; callers get a zero-length
                            // array rather than an error, so an empty result alone does not show
                            // whether any items existed.
                            return new CatListItem[0];
                        }
                    }
                });
    }
}
