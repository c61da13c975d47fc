/*
 * Models a JSON reply that Gson fills by reflection, mapping each SerializedName key onto a
 * private field, while Lombok adds getters, equals, hashCode and toString to every class. The root
 * holds a Response, which pairs a Status with a Result, and the Result carries an Attribute of
 * counts plus an array of CategoryList entries.
 */
package jp.co.weltalin.android.ychiebukuro.network.bridge2;

import com.google.gson.annotations.SerializedName;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class BridgeCategoryResponse {
    /**
     * A key missing from the JSON leaves its object field null.
     */
    @SerializedName("Response")
    private Response response;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class Response {
        @SerializedName("Status")
        private Status status;

        @SerializedName("Result")
        private Result result;

        @Getter
        @EqualsAndHashCode
        @ToString
        public static final class Status {
            @SerializedName("Error")
            private String error;

            /**
             * The status code is kept as text, not as a number.
             */
            @SerializedName("StatusCode")
            private String statusCode;
        }

        @Getter
        @EqualsAndHashCode
        @ToString
        public static final class Result {

            /**
             * The JSON key includes the leading dot exactly as written.
             */
            @SerializedName(".Attribute")
            private Attribute attribute;

            /**
             * Holds one element per category entry in the reply, and is null when the key is
             * absent.
             */
            @SerializedName("CategoryList")
            private CategoryList[] categoryList;

            @Getter
            @EqualsAndHashCode
            @ToString
            public static final class Attribute {
                /**
                 * Both counts are strings, so callers must parse them before doing arithmetic.
                 */
                @SerializedName("totalResultsReturned")
                private String totalResultsReturned;
                @SerializedName("totalResultsAvailable")
                private String totalResultsAvailable;
            }

            @Getter
            @EqualsAndHashCode
            @ToString
            public static final class CategoryList {
                @SerializedName("Category")
                private String category;
                /**
                 * Did, Rank and Depth are primitives, so an absent key reads as 0 rather than
                 * null.
                 */
                @SerializedName("Did")
                private long did;
                @SerializedName("DidPath")
                private String didPath;
                @SerializedName("Pid")
                private String pid;
                @SerializedName("Rank")
                private int rank;
                @SerializedName("Keys")
                private String keys;
                @SerializedName("Depth")
                private int depth;
                @SerializedName("CategoryPath")
                private String categoryPath;
                /**
                 * The flag is held as a string, not a boolean.
                 */
                @SerializedName("IsLink")
                private String isLink;
            }
        }
    }
}
