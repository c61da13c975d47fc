/*
 * Holds the Gson-parsed blacklist listing: a "feed" object with status, name and results strings
 * and an array of entries, each holding a nickname and a ChieName. Lombok generates the accessors,
 * equality and toString.
 */
package jp.co.weltalin.android.ychiebukuro.network.user2;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class UserGetBlacklistResponse {

    @SerializedName("feed")
    private Feed feed;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class Feed {

        @SerializedName("status")
        private String status;

        /**
         * This is null rather than empty when the reply omits the entry key, so iterating it
         * unchecked would throw NullPointerException.
         */
        @SerializedName("entry")
        private Entry[] entry;

        @SerializedName("name")
        private String name;

        @SerializedName("results")
        private String results;

        /**
         * Equality compares both nickname and chieName, since Lombok's EqualsAndHashCode uses
         * every non-static field.
         */
        @Getter
        @EqualsAndHashCode
        @ToString
        public static final class Entry {

            @SerializedName("nickname")
            private String nickname;

            @SerializedName("ChieName")
            private String chieName;
        }
    }
}
