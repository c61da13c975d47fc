/*
 * Gson reads a reply-deletion result into this one-field wrapper, whose Status string is exposed
 * through Lombok getters.
 */
package jp.co.weltalin.android.ychiebukuro.network.reply;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class ReplyDeleteByIdResponse {

    @SerializedName("feed")
    private Feed feed;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class Feed {

        @SerializedName("Status")
        private String status;
    }
}
