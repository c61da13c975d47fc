/*
 * Downloads a JSON document and parses it into MaintenanceResponse with Gson; the class has no
 * fields, so its builder has nothing to set.
 */
package jp.co.weltalin.android.ychiebukuro.network.request;

import com.google.gson.Gson;

import jp.co.weltalin.android.ychiebukuro.network.RxHttpClient;
import jp.co.weltalin.android.ychiebukuro.network.response.MaintenanceResponse;

import lombok.Builder;
import lombok.EqualsAndHashCode;

@Builder
@EqualsAndHashCode(callSuper = false)
public class MaintenanceRequest extends RxHttpClient implements Fetchable<MaintenanceResponse> {

    private static final String MAINTENANCE_URL = "https://static.example/dl/qa/maintenance.json";

    public static MaintenanceRequestBuilder create() {
        return builder();
    }

    @Override
    public io.reactivex.Single<MaintenanceResponse> fetch() {
        // The chiebukuro.maintenance.url system property, when set, replaces MAINTENANCE_URL. A
        // body Gson cannot map surfaces as an error on the Single.
        return get(System.getProperty("chiebukuro.maintenance.url", MAINTENANCE_URL), null, null).map(response -> {
            Gson gson = new Gson();
            return gson.fromJson(response.getBody(), MaintenanceResponse.class);
        });
    }
}
