/*
 * Models the Gson-parsed reply to a delete call as nested read-only classes: a feed carrying an
 * attributes block with a result count and one entry listing category totals, favorite questions
 * and an overall favorite count. Gson fills the private fields by reflection through their
 * SerializedName keys, and Lombok generates getters, equals, hashCode and toString at every
 * nesting level. Keys missing from the JSON leave objects null and numbers zero.
 */
package jp.co.weltalin.android.ychiebukuro.network.favorite;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class FavoriteDeleteCollectionResponse {
    @SerializedName("feed")
    private Feed feed;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class Feed {
        @SerializedName("entry")
        private Entry entry;
        /**
         * The key includes the leading "@" and must match the JSON exactly, or this stays null
         * without any error.
         */
        @SerializedName("@attributes")
        private Attributes attributes;

        @Getter
        @EqualsAndHashCode
        @ToString
        public static final class Attributes {
            @SerializedName("totalResultsAvailable")
            private int totalResultsAvailable;
        }

        @Getter
        @EqualsAndHashCode
        @ToString
        public static final class Entry {
            /**
             * Both lists are arrays, null rather than empty when their key is absent.
             */
            @SerializedName("CategoryList")
            private CategoryList[] categoryList;
            @SerializedName("FavoriteList")
            private FavoriteList[] favoriteList;
            /**
             * A primitive int, so an absent key reads as 0, the same as a real zero.
             */
            @SerializedName("FavoriteAmountAll")
            private int favoriteAmountAll;

            @Getter
            @EqualsAndHashCode
            @ToString
            public static final class FavoriteList {
                /**
                 * Qid and the Did fields are long while the counts are int; a count outside the
                 * int range would make parsing fail.
                 */
                @SerializedName("Qid")
                private long qid;
                @SerializedName("PCQuestionURL")
                private String pcQuestionURL;
                @SerializedName("MobileQuestionURL")
                private String mobileQuestionURL;
                @SerializedName("QuestionURL")
                private String questionURL;
                @SerializedName("Did")
                private long did;
                @SerializedName("Category")
                private String category;
                @SerializedName("Depth")
                private int depth;
                @SerializedName("Did1")
                private long did1;
                @SerializedName("Category1")
                private String category1;
                @SerializedName("Did2")
                private long did2;
                @SerializedName("Category2")
                private String category2;
                @SerializedName("Did3")
                private long did3;
                @SerializedName("Category3")
                private String category3;
                /**
                 * Kept as the raw string from the reply; no date parsing happens here.
                 */
                @SerializedName("Updated")
                private String updated;
                @SerializedName("Title")
                private String title;
                @SerializedName("WriterYid")
                private String writerYid;
                @SerializedName("WriterNickName")
                private String writerNickName;
                @SerializedName("ImgFlg")
                private int imgFlg;
                @SerializedName("RegistantNum")
                private int registantNum;
                @SerializedName("Status")
                private String status;
                @SerializedName("AnsNum")
                private int ansNum;
                @SerializedName("ViewNum")
                private int viewNum;
            }

            @Getter
            @EqualsAndHashCode
            @ToString
            public static final class CategoryList {
                @SerializedName("Did")
                private long did;
                @SerializedName("Category")
                private String category;
                @SerializedName("Depth")
                private int depth;
                @SerializedName("Amount")
                private int amount;
                /**
                 * Each category can hold child categories of the same type, forming a tree of any
                 * depth that Lombok's equals, hashCode and toString walk recursively.
                 */
                @SerializedName("Child")
                private CategoryList[] child;
            }
        }
    }
}
