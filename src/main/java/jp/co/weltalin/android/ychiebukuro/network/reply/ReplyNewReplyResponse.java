/*
 * Gson model of the reply/new_reply reply. Its Reply lists the same keys as the Reply nested in
 * ReplyGetByQidResponse but is a separate type. The two do not convert into each other, and a key
 * added to one has to be added to the other as well.
 */
package jp.co.weltalin.android.ychiebukuro.network.reply;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * reply/new_reply: the reply as posted. {"feed":{"Result":{...}}}, where Result has the keys of
 * ReplyGetByAidResponse's Reply.
 */
@Getter
@EqualsAndHashCode
@ToString
public final class ReplyNewReplyResponse {

    @SerializedName("feed")
    private Feed feed;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class Feed {

        /**
         * The "Result" key holds the posted reply itself, so the field type is Reply, with no
         * Result wrapper class as in the qid response.
         */
        @SerializedName("Result")
        private Reply result;

        @Getter
        @EqualsAndHashCode
        @ToString
        public static final class Reply {

            /**
             * An int read as sent; 0 when the key is absent.
             */
            @SerializedName("Status")
            private int status;

            @SerializedName("Yid")
            private String yid;

            @SerializedName("Created")
            private String created;

            @SerializedName("Qid")
            private long qid;

            /**
             * Taken as raw text, not as a boolean.
             */
            @SerializedName("HasMovie")
            private String hasMovie;

            @SerializedName("OwnerType")
            private int ownerType;

            @SerializedName("Content")
            private String content;

            /**
             * The id of the new reply; 0 when missing, since a long field keeps its default.
             */
            @SerializedName("ReplyId")
            private long replyId;

            @SerializedName("Aid")
            private long aid;

            @SerializedName("Nickname")
            private String nickname;

            @SerializedName("ChieName")
            private String chieName;

            /**
             * Null when the reply carries no "Image".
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
}
