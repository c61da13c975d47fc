/*
 * Models the JSON reply to a push-setting update as a tree that Gson fills by reflection: "feed"
 * holds "Result", which holds a "PushSetting" block and a "PublicId". Lombok adds getters,
 * equality and toString at each level, and with no setters the tree is only read. A key missing
 * from the JSON leaves its field null, so each step of a getter chain needs a null check.
 */
package jp.co.weltalin.android.ychiebukuro.network.push2;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Equality and hash code reach the whole tree, because each nested class also compares all its own
 * fields.
 */
@Getter
@EqualsAndHashCode
@ToString
public final class PushGcmUpdateSettingResponse {

    // "feed"
    @SerializedName("feed")
    private Feed feed;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class Feed {

        // "Result"
        @SerializedName("Result")
        private Result result;

        /**
         * The settings block and PublicId are set separately, so either can be null while the
         * other is present.
         */
        @Getter
        @EqualsAndHashCode
        @ToString
        public static final class Result {

            // "PushSetting"
            @SerializedName("PushSetting")
            private PushSetting pushSetting;

            // "PublicId"
            @SerializedName("PublicId")
            private String publicId;

            /**
             * Each setting keeps the raw string from the JSON, so callers must parse it.
             */
            @Getter
            @EqualsAndHashCode
            @ToString
            public static final class PushSetting {

                // "Ba"
                @SerializedName("Ba")
                private String ba;

                // "Broadcast"
                @SerializedName("Broadcast")
                private String broadcast;

                // "Supplement"
                @SerializedName("Supplement")
                private String supplement;

                // "Vote"
                @SerializedName("Vote")
                private String vote;

                // "NewAns"
                @SerializedName("NewAns")
                private String newAns;

                // "NewReply"
                @SerializedName("NewReply")
                private String newReply;

                // "Empathy"
                @SerializedName("Empathy")
                private String empathy;

                // "QueGood"
                @SerializedName("QueGood")
                private String queGood;

                // "AnsGood"
                @SerializedName("AnsGood")
                private String ansGood;

                // "RsBa"
                @SerializedName("RsBa")
                private String rsBa;
            }
        }
    }
}
