/*
 * Gson maps the maintenances JSON array into entries, each holding an id, start and end longs,
 * body and url strings and a warnPosts flag; Lombok adds the accessors.
 */
package jp.co.weltalin.android.ychiebukuro.network.response;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

@Data
public final class MaintenanceResponse {
    public MaintenanceResponse() {
    }

    /**
     * Remains null when the JSON has no maintenances key.
     */
    @SerializedName("maintenances")
    private Maintenances[] maintenances;

    @Data
    public static final class Maintenances {
        public Maintenances() {
        }

        @SerializedName("id")
        private long id;
        @SerializedName("start")
        private long start;
        @SerializedName("end")
        private long end;
        @SerializedName("body")
        private String body;
        @SerializedName("url")
        private String url;
        @SerializedName("warnPosts")
        private boolean warnPosts;
    }

}
