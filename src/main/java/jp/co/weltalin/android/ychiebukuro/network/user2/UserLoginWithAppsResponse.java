/*
 * Holds the Gson-parsed reply nested as feed, then Result, then an integer IssueCoin. Lombok
 * generates the getters, equality and toString at each level.
 */
package jp.co.weltalin.android.ychiebukuro.network.user2;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class UserLoginWithAppsResponse {

    @SerializedName("feed")
    private Feed feed;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class Feed {

        @SerializedName("Result")
        private Result result;

        @Getter
        @EqualsAndHashCode
        @ToString
        public static final class Result {

            /**
             * Reading it takes getFeed().getResult().getIssueCoin(). Either outer level is null
             * when its key is absent, while a missing IssueCoin reads as 0.
             */
            @SerializedName("IssueCoin")
            private int issueCoin;
        }
    }
}
