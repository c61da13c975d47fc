/*
 * Holds the JSON body of a feed request for Gson to read: a top-level "feed" object with paging
 * strings and a "Response"."Result" wrapper, whose sections each carry a title, a type and an
 * array of question entries. Lombok's @Value makes every level immutable, with getters, equals,
 * hashCode and toString.
 */
package jp.co.weltalin.android.ychiebukuro.network.feed2;

import com.google.gson.annotations.SerializedName;

import lombok.Value;

@Value
public class FeedGetResponse {
    /**
     * Gson matches each field to the quoted JSON key, not the Java name, so a field can be renamed
     * freely but changing the string breaks parsing.
     */
    @SerializedName("feed")
    Feed feed;

    @Value
    public static class Feed {
        @SerializedName("Response")
        Response response;

        /**
         * Both paging values are kept as strings, and an absent key leaves them null.
         */
        @SerializedName("Page")
        String page;

        @SerializedName("NextParams")
        String nextParams;

        @Value
        public static class Response {
            @SerializedName("Result")
            Result result;

            @Value
            public static class Result {
                /**
                 * Gson leaves this null, not an empty array, when the key is absent.
                 */
                @SerializedName("FeedSection")
                public FeedSection[] feedSection;

                @Value
                public static class FeedSection {
                    @SerializedName("FeedTitle")
                    public String feedTitle;

                    @SerializedName("Type")
                    public String type;

                    @SerializedName("FeedList")
                    public FeedList[] feedList;

                    @Value
                    public static class FeedList {
                        /**
                         * Counts and ranks are primitive ints, so an absent key reads as 0, the
                         * same as a real zero.
                         */
                        @SerializedName("ViewCount")
                        public int viewCount;

                        @SerializedName("FeedType")
                        public String feedType;

                        @SerializedName("CategoryName")
                        public String categoryName;

                        @SerializedName("QuestionPostDate")
                        public String questionPostDate;

                        @SerializedName("Title")
                        public String title;

                        @SerializedName("Qid")
                        public String qid;

                        @SerializedName("ImageUrl")
                        public String imageUrl;

                        @SerializedName("Rank")
                        public int rank;

                        @SerializedName("TypeRank")
                        public int typeRank;

                        @SerializedName("AnsCount")
                        public int ansCount;

                        @SerializedName("QueStatus")
                        public String queStatus;

                        @SerializedName("CategoryId")
                        public String categoryId;

                        @SerializedName("Algorithm")
                        public String algorithm;

                        /**
                         * Only the answer's "content" text is mapped; Gson skips any other keys in
                         * that object.
                         */
                        @SerializedName("BestAnswer")
                        public BestAnswer bestAnswer;

                        @Value
                        public static class BestAnswer {
                            @SerializedName("content")
                            public String content;
                        }
					}
                }
            }
        }
    }
}
