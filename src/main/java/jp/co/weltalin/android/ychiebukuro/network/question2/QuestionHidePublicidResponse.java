/*
 * Reads a reply nested as feed, then entry, then Status, then StatusCode. Entry and Status sit
 * beside Feed in Java, but Gson follows the field types, so the JSON nesting is the same.
 */
package jp.co.weltalin.android.ychiebukuro.network.question2;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class QuestionHidePublicidResponse {
    @SerializedName("feed")
    private Feed feed;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class Feed {
        @SerializedName("entry")
        private Entry entry;
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class Entry {
        @SerializedName("Status")
        private Status status;
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class Status {
        /**
         * Being an int, this reads 0 when the key is missing, which cannot be told apart from a 0
         * that was sent.
         */
        @SerializedName("StatusCode")
        private int statusCode;
    }
}
