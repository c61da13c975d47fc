/*
 * Holds the Gson-parsed reply whose "feed" object lists entry strings and a delete_count flag.
 * Lombok generates the accessors, equality and toString.
 */
package jp.co.weltalin.android.ychiebukuro.network.user2;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class UserDeleteBlacklistResponse {

    @SerializedName("feed")
    private Feed feed;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class Feed {

        @SerializedName("entry")
        private String[] entry;

        /**
         * Declared as a primitive boolean, so a missing key reads as false and the getter is
         * isDelete_count.
         */
        @SerializedName("delete_count")
        private boolean delete_count;
    }
}
