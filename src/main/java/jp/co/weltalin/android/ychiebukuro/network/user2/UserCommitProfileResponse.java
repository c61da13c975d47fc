/*
 * Holds the Gson-parsed reply whose "feed" object carries one image URL string, with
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
public final class UserCommitProfileResponse {

    @SerializedName("feed")
    private Feed feed;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class Feed {

        /**
         * Stays null when the reply's feed has no ImageUrl key.
         */
        @SerializedName("ImageUrl")
        private String imageUrl;
    }
}
