/*
 * Builds a query for the "stream"/"get" public endpoint from a question id, a device value and an
 * optional result count, then turns the JSON reply body into a StreamGetResponse. Callers start
 * from forQid or builder(), set fields, call build(), and subscribe to the Single that fetch
 * returns.
 */
package jp.co.weltalin.android.ychiebukuro.network.streamget;

import com.google.gson.Gson;

import io.reactivex.Single;
import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroSubApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.stream.StreamGetResponse;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

@Builder(setterPrefix = "set")
@EqualsAndHashCode(callSuper = false)
public class StreamGetRequest extends ChiebukuroSubApiClient implements Fetchable<StreamGetResponse> {
    @NonNull
    private Long qid;

    @NonNull
    private Integer device;

    private Long results;

    /**
     * Presets device to 2 so a caller only needs the qid, while the returned builder can still
     * override device or add results before build().
     */
    public static StreamGetRequestBuilder forQid(Long qid){
        StreamGetRequestBuilder streamGetRequestBuilder = StreamGetRequest.builder();
        streamGetRequestBuilder.setQid(qid);
        streamGetRequestBuilder.setDevice(2);

        return streamGetRequestBuilder;
    }

    @Override
    public Single<StreamGetResponse> fetch() {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.put("qid", this.qid.toString());
        httpParameters.put("device", this.device.toString());
        // A null results is left out of the parameters instead of being sent as text.
        if (this.results != null) {
            httpParameters.put("results", this.results.toString());
        }
        return callPublicApi("stream", "get", httpParameters, null).map(p -> new Gson().fromJson(p.getBody(), StreamGetResponse.class));
    }


}
