/*
 * Gson maps an Error object holding a Message string; without an Error key, the error field stays
 * null.
 */
package jp.co.weltalin.android.ychiebukuro.network.response;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

@Data
public final class YJDNResponse {
    @SerializedName("Error")
    private Error error;

    @Data
    public static final class Error {
        @SerializedName("Message")
        private String message;
    }

}
