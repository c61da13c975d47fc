/*
 * Holds the Gson-parsed reply to an add call: a feed wrapping one entry with only a Code string,
 * with Lombok getters, equality and toString.
 */
package jp.co.weltalin.android.ychiebukuro.network.favorite;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class FavoriteAddCollectionResponse {
    @SerializedName("feed")
    private Feed feed;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class Feed {
        @SerializedName("entry")
        private Entry entry;

        @Getter
        @EqualsAndHashCode
        @ToString
        public static final class Entry {
            /**
             * Left null when the reply lacks a "Code" key.
             */
            @SerializedName("Code")
            private String code;
        }
    }
}
