/*
 * Gson fills this read-only tree from a ranking JSON response: the root holds one feed, which
 * carries header values and an array of entries, each entry describing one ranked item. Lombok
 * generates getters, equals, hashCode and toString at every level. There are no setters, so values
 * come only from deserialization.
 */
package jp.co.weltalin.android.ychiebukuro.network.ranking;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class RankingGetResponse {

    @SerializedName("feed")
    private Feed feed;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class Feed {

        @SerializedName("date")
        private String date;

        @SerializedName("count")
        private String count;

        /**
         * updated is read as a long while date, count and time stay strings, so only this header
         * field can be compared numerically without parsing.
         */
        @SerializedName("updated")
        private long updated;

        @SerializedName("time")
        private String time;

        /**
         * Gson keeps the JSON array order and leaves this null when the key is absent, so check it
         * before iterating.
         */
        @SerializedName("entry")
        private Entry[] entry;

        @Getter
        @EqualsAndHashCode
        @ToString
        public static final class Entry {

            @SerializedName("count")
            private int count;

            @SerializedName("title")
            private String title;

            @SerializedName("prev_rank")
            private int prev_rank;

            @SerializedName("imageUrl")
            private String imageUrl;

            @SerializedName("rank")
            private int rank;

            @SerializedName("id")
            private long id;

            @SerializedName("quePostDate")
            private String quePostDate;
        }
    }
}
