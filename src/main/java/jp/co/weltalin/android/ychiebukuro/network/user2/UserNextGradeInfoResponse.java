/*
 * Holds the Gson-parsed reply whose "feed" object carries four integers keyed GRADE, BA_CNT,
 * ANS_CNT and BA_RATE. Lombok generates the getters, equality and toString.
 */
package jp.co.weltalin.android.ychiebukuro.network.user2;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class UserNextGradeInfoResponse {

    @SerializedName("feed")
    private Feed feed;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class Feed {

        /**
         * Upper-case field names give getters such as getGRADE and getBA_CNT, and an absent key
         * reads as 0.
         */
        @SerializedName("GRADE")
        private int GRADE;

        @SerializedName("BA_CNT")
        private int BA_CNT;

        @SerializedName("ANS_CNT")
        private int ANS_CNT;

        @SerializedName("BA_RATE")
        private int BA_RATE;
    }
}
