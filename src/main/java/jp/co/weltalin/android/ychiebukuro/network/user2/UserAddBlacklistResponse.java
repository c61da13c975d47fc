/*
 * Holds the Gson-parsed reply whose "feed" object carries a status string and the added_user
 * string. Lombok generates the getters, equals, hashCode and toString.
 */
package jp.co.weltalin.android.ychiebukuro.network.user2;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class UserAddBlacklistResponse {

    @SerializedName("feed")
    private Feed feed;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class Feed {

        @SerializedName("status")
        private String status;

        /**
         * The field name matches the JSON key, so the generated getter is getAdded_user.
         */
        @SerializedName("added_user")
        private String added_user;
    }
}
