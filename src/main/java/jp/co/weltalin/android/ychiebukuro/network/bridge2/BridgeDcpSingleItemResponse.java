/*
 * Gson model of the same bridge reply for the form where catList.item is a single object. The
 * target class has to match the JSON, because each of the two rejects the other's item form.
 * Lombok supplies getters, equals, hashCode and toString over all fields, the nested classes
 * included.
 */
package jp.co.weltalin.android.ychiebukuro.network.bridge2;

import com.google.gson.annotations.SerializedName;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * This is the same shape as BridgeDcpResponse except for catList.item, which here is one object.
 */
@Getter
@EqualsAndHashCode
@ToString
public final class BridgeDcpSingleItemResponse {
    @SerializedName("feed")
    private Feed feed;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class Feed {
        @SerializedName("result")
        private Result result;

        @Getter
        @EqualsAndHashCode
        @ToString
        public static final class Result {
            /**
             * A missing "body" reads as null, unlike the int fields next to it.
             */
            @SerializedName("body")
            private String body;

            /**
             * If "returnCode", "c_count" or "q_count" is absent, it reads as 0 rather than null.
             */
            @SerializedName("returnCode")
            private int returnCode;

            @SerializedName("c_count")
            private int c_count;

            @SerializedName("language")
            private String language;

            @SerializedName("q_count")
            private int q_count;

            /**
             * Here item is one CatListItem, so getCatList().getItem() gives at most one entry, and
             * null when the key is missing.
             */
            @SerializedName("catList")
            private CatList catList;

            /**
             * "keywords" is held as one string, read as given.
             */
            @SerializedName("keywords")
            private String keywords;

            @Getter
            @EqualsAndHashCode
            @ToString
            public static final class CatList {
                /**
                 * Gson throws JsonSyntaxException if "item" arrives as a JSON array.
                 * BridgeDcpResponse maps that form.
                 */
                @SerializedName("item")
                private CatListItem item;
            }
        }
    }
}
