/*
 * Reads the reply's top-level "feed" value as a plain boolean.
 */
package jp.co.weltalin.android.ychiebukuro.network.notice2;

import com.google.gson.annotations.SerializedName;

import lombok.Value;

@Value
public class NoticeReadResponse {
    @SerializedName("feed")
    boolean feed;
}
