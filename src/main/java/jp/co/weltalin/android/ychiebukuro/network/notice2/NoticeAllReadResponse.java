/*
 * Holds the reply to a mark-all-read call, read by Gson as a boolean under "feed"."entry".
 */
package jp.co.weltalin.android.ychiebukuro.network.notice2;

import com.google.gson.annotations.SerializedName;

import lombok.Value;

@Value
public class NoticeAllReadResponse {
    @SerializedName("feed")
    Feed feed;

    @Value
    public static class Feed {
        @SerializedName("entry")
        boolean entry;
    }
}
