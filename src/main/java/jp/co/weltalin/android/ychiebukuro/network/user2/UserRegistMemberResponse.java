/*
 * Holds the Gson-parsed reply whose "feed" object carries a single boolean result, with
 * Lombok-generated getters, equality and toString.
 */
package jp.co.weltalin.android.ychiebukuro.network.user2;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class UserRegistMemberResponse {

    @SerializedName("feed")
    private Feed feed;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class Feed {

        /**
         * Declared as a primitive boolean, so a missing key reads as false and the getter is
         * isResult.
         */
        @SerializedName("result")
        private boolean result;
    }
}
