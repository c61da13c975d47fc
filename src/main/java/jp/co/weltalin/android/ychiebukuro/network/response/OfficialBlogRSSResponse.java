/*
 * Nests a channel holding an array of items, each with title, pubDate and link strings; the
 * channel and the item array are final and set once through the constructors, while the item
 * fields stay settable.
 */
package jp.co.weltalin.android.ychiebukuro.network.response;

import lombok.Data;

@Data
public final class OfficialBlogRSSResponse {
    public OfficialBlogRSSResponse(final Channel channel) {
        this.channel = channel;
    }

    private final Channel channel;

    @Data
    public static final class Channel {
        public Channel(final OfficialBlogRSSResponse.Channel.Item[] item) {
            this.item = item;
        }

        private final Item[] item;

        @Data
        public static class Item {
            private String title;
            private String pubDate;
            private String link;
        }
    }
}
