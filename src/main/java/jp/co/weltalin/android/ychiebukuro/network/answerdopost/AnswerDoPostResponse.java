/*
 * Gson model for the JSON reply to an answer post, where the top-level object holds a "feed"
 * object and Lombok generates getters, equals, hashCode and toString. Feed carries the question's
 * fields plus two nested objects: Answer, which wraps one Item with the posted answer's fields,
 * and Code, which holds a "repost" string. Feed also has an "error" member, so an error comes back
 * inside the feed rather than beside it.
 */
package jp.co.weltalin.android.ychiebukuro.network.answerdopost;

import com.google.gson.annotations.SerializedName;

import jp.co.weltalin.android.ychiebukuro.network.response.ErrorResponse;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class AnswerDoPostResponse {

    // region Json

    @SerializedName("feed")
    private Feed feed;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class Feed {

        // Declaration order drives the generated equals, hashCode and toString.
        @SerializedName("Category")
        private String category;
        /**
         * Most values are typed as String, even sizes and counts; Gson's String adapter also
         * accepts JSON numbers and keeps their text, so callers parse them as needed.
         */
        @SerializedName("Yid")
        private String yid;
        @SerializedName("Title")
        private String title;
        @SerializedName("DidPath")
        private String didPath;
        @SerializedName("ImageUrl")
        private String imageUrl;
        @SerializedName("IsLowQuality")
        private String isLowQuality;
        @SerializedName("Content")
        private String content;
        @SerializedName("Closed")
        private String closed;
        @SerializedName("Answer")
        private Answer answer;
        @SerializedName("SupplementContent")
        private String supplementContent;
        @SerializedName("MovieURL")
        private String movieURL;
        @SerializedName("ViewCount")
        private String viewCount;
        @SerializedName("ImageWidth")
        private String imageWidth;
        /**
         * A primitive field keeps 0 when the key is missing, so a missing "Coin" cannot be told
         * apart from an explicit 0.
         */
        @SerializedName("Coin")
        private int coin;
        @SerializedName("MovieThmbnailURL")
        private String movieThmbnailURL;
        @SerializedName("Created")
        private String created;
        /**
         * Ids are read as long; as with Coin, an absent "Did", "Aid" or "Qid" leaves 0.
         */
        @SerializedName("Did")
        private long did;
        @SerializedName("RefURL")
        private String refURL;
        @SerializedName("ImageHeight")
        private String imageHeight;
        @SerializedName("Aid")
        private long aid;
        @SerializedName("NickName")
        private String nickName;
        @SerializedName("IsMobile")
        private String isMobile;
        @SerializedName("Code")
        private Code code;
        @SerializedName("CompanyFlag")
        private String companyFlag;
        @SerializedName("AnsCount")
        private String ansCount;
        @SerializedName("IsPublic")
        private String isPublic;
        @SerializedName("Maketitle")
        private String maketitle;
        @SerializedName("Qid")
        private long qid;
        @SerializedName("CategoryPath")
        private String categoryPath;
        @SerializedName("SupplementDate")
        private String supplementDate;
        /**
         * Uses the nested Error type from the shared ErrorResponse, so error handling written for
         * that type can read this field.
         */
        @SerializedName("error")
        private ErrorResponse.Error error;


        /**
         * Lombok generates no getter where a method of that name already exists, so this
         * hand-written one is used; it returns the field just as the generated one would.
         */
        public String getMaketitle() {
            return maketitle;
        }

        public String getIsLowQuality() {
            return isLowQuality;
        }

        public Code getCode() {
            return code;
        }


        @Getter
        @EqualsAndHashCode
        @ToString
        public static final class Code {

            /**
             * Read from the "repost" key inside "Code"; null when that key or the whole object is
             * missing.
             */
            @SerializedName("repost")
            private String repost;

        }

        @Getter
        @EqualsAndHashCode
        @ToString
        public static final class Answer {

            /**
             * Holds a single Item object rather than a list, so a reply carrying an array here
             * would fail to parse.
             */
            @SerializedName("Item")
            private Item item;

            @Getter
            @EqualsAndHashCode
            @ToString
            public static final class Item {
                @SerializedName("Code")
                private String code;
                @SerializedName("Created")
                private String created;
                @SerializedName("CompanyFlag")
                private String companyFlag;
                @SerializedName("ImageUrl")
                private String imageUrl;
                @SerializedName("ImageUrlRaw")
                private String imageUrlRaw;
                @SerializedName("Content")
                private String content;
                @SerializedName("MovieURL")
                private String movieURL;
                @SerializedName("RefURL")
                private String refURL;
                @SerializedName("ImageHeight")
                private String imageHeight;
                @SerializedName("ImageWidth")
                private String imageWidth;
                @SerializedName("NickName")
                private String nickName;
                @SerializedName("IsMobile")
                private String isMobile;

                /**
                 * Same pattern as Feed's hand-written getters, which replace the Lombok-generated
                 * getter for this field.
                 */
                public String getIsMobile() {
                    return isMobile;
                }
            }
        }
    }
    // end region
}
