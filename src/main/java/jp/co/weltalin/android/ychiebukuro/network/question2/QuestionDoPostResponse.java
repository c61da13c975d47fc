/*
 * Gson maps a reply's "feed" object into Feed: the question id, image details and an optional
 * nested error, with Lombok-generated accessors.
 */
package jp.co.weltalin.android.ychiebukuro.network.question2;

import com.google.gson.annotations.SerializedName;

import jp.co.weltalin.android.ychiebukuro.network.response.ErrorResponse;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@Getter
public final class QuestionDoPostResponse {
    @SerializedName("feed")
    private Feed feed;

    @ToString
    @Getter
    @EqualsAndHashCode
    public static final class Feed {
        /**
         * A long, so an absent key leaves 0, not null, and a non-numeric value makes Gson reject
         * the parse.
         */
        @SerializedName("qid")
        private long qid;
        @SerializedName("image_height")
        private String image_height;
        @SerializedName("image_url")
        private String image_url;
        @SerializedName("image_width")
        private String image_width;
        @SerializedName("image_url_raw")
        private String image_url_raw;
        /**
         * Null when the reply has no "error" key.
         */
        @SerializedName("error")
        private ErrorResponse.Error error;
    }
}
