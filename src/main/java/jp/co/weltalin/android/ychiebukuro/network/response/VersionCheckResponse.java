/*
 * Gson fills this through the no-argument constructor from the ApplicationInfo object, whose
 * MinSDKVersion, VersionCode and StoreUrl keys map to two ints and a string.
 */
package jp.co.weltalin.android.ychiebukuro.network.response;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

@Data
public final class VersionCheckResponse {
    public VersionCheckResponse() {
    }

    @SerializedName("ApplicationInfo")
    private ApplicationInfo applicationInfo;

    @Data
    public static final class ApplicationInfo {
        public ApplicationInfo() {
        }

        /**
         * A missing key leaves this int, like versionCode, at 0.
         */
        @SerializedName("MinSDKVersion")
        private int minsdkVersion;
        @SerializedName("VersionCode")
        private int versionCode;
        @SerializedName("StoreUrl")
        private String storeUrl;
    }

}
