/*
 * Gson maps a reply-list JSON response onto this nested tree: feed holds an .Attribute paging
 * block and a Result array, and each Result wraps one Reply with a nested Image. Every level is a
 * Lombok value type with getters, equality and toString, and has no setters.
 */
package jp.co.weltalin.android.ychiebukuro.network.reply;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class ReplyGetByAidResponse {

    @SerializedName("feed")
    private Feed feed;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class Feed {

        /**
         * The key begins with a dot, which no Java field name can, so this annotation is the only
         * link between key and field.
         */
        @SerializedName(".Attribute")
        private Attribute attribute;

        /**
         * Stays null when the key is missing, so check it before reading replies.
         */
        @SerializedName("Result")
        private Result[] result;

        @Getter
        @EqualsAndHashCode
        @ToString
        public static final class Result {

            @SerializedName("Reply")
            private Reply reply;

            @Getter
            @EqualsAndHashCode
            @ToString
            public static final class Reply {

                @SerializedName("Status")
                private int status;

                @SerializedName("Yid")
                private String yid;

                @SerializedName("Created")
                private String created;

                @SerializedName("Qid")
                private long qid;

                /**
                 * Kept as a string rather than a boolean, so callers compare text instead of
                 * testing a flag.
                 */
                @SerializedName("HasMovie")
                private String hasMovie;

                @SerializedName("OwnerType")
                private int ownerType;

                @SerializedName("Content")
                private String content;

                @SerializedName("ReplyId")
                private long replyId;

                @SerializedName("Aid")
                private long aid;

                @SerializedName("Nickname")
                private String nickname;

                @SerializedName("ChieName")
                private String chieName;

                /**
                 * Image is a nested object, not a URL string; when the key is missing it is null,
                 * so getImage().getUrl() needs a null check first.
                 */
                @SerializedName("Image")
                private Image image;

                @Getter
                @EqualsAndHashCode
                @ToString
                public static final class Image {

                    @SerializedName("Url")
                    private String url;
                }
            }
        }

        @Getter
        @EqualsAndHashCode
        @ToString
        public static final class Attribute {

            /**
             * A missing key leaves any of these ints at 0, which reads the same as a real zero.
             */
            @SerializedName("totalResultsReturned")
            private int totalResultsReturned;

            @SerializedName("totalResultsAvailable")
            private int totalResultsAvailable;

            @SerializedName("firstResultPosition")
            private int firstResultPosition;
        }
    }
}
