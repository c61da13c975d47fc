/*
 * Holds the notice-list JSON for Gson: "feed"."entry" has an ".Attribute" object with result
 * counts and a "NoticeList" array of notices, each with a time, text, type and separate PC and
 * mobile links.
 */
package jp.co.weltalin.android.ychiebukuro.network.notice2;

import com.google.gson.annotations.SerializedName;

import lombok.Value;

@Value
public class NoticeListForIosV4Response {
    @SerializedName("feed")
    Feed feed;

    @Value
    public static class Feed {
        @SerializedName("entry")
        Entry entry;

        @Value
        public static class Entry {
            /**
             * The JSON key begins with a dot, and the annotation must match it exactly.
             */
            @SerializedName(".Attribute")
            Attribute attribute;

            @SerializedName("NoticeList")
            NoticeList[] noticeList;

            @Value
            public static class Attribute {
                @SerializedName("totalResultsReturned")
                int totalResultsReturned;

                @SerializedName("firstResultPosition")
                int firstResultPosition;
            }

            @Value
            public static class NoticeList {
                /**
                 * Held as a long, so values beyond int range still parse; an absent key gives 0.
                 */
                @SerializedName("last_event_time")
                long last_event_time;

                @SerializedName("target")
                String target;

                @SerializedName("note")
                String note;

                @SerializedName("url_pc")
                String url_pc;

                @SerializedName("type")
                String type;

                @SerializedName("url_mobile")
                String url_mobile;
            }
        }
    }
}
