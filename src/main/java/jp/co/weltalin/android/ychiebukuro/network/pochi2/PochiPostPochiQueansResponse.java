/*
 * Gson maps a JSON reply onto these two classes: the "feed" key becomes a nested static object
 * carrying an integer count and a status string. The outer object only wraps that feed, and its
 * equals, hashCode and toString each defer to the inner object's versions, so whole replies
 * compare by count and status.
 */
package jp.co.weltalin.android.ychiebukuro.network.pochi2;

import com.google.gson.annotations.SerializedName;

public final class PochiPostPochiQueansResponse {
    @SerializedName("feed")
    private PochiPostPochiQueansResponseFeed feed;

    public PochiPostPochiQueansResponseFeed getFeed() {
        return this.feed;
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PochiPostPochiQueansResponse)) return false;
        final PochiPostPochiQueansResponse other = (PochiPostPochiQueansResponse) o;
        final Object this$feed = this.getFeed();
        final Object other$feed = other.getFeed();
        // Two replies with null feeds are equal; otherwise comparison passes to the feed's own
        // equals, which checks count and then status.
        if (this$feed == null ? other$feed != null : !this$feed.equals(other$feed)) return false;
        return true;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $feed = this.getFeed();
        result = result * PRIME + ($feed == null ? 43 : $feed.hashCode());
        return result;
    }

    public String toString() {
        return "PochiPostPochiQueansResponse(feed=" + this.getFeed() + ")";
    }

    public static final class PochiPostPochiQueansResponseFeed {
        @SerializedName("count")
        private int count;
        @SerializedName("status")
        private String status;

        public int getCount() {
            return this.count;
        }

        public String getStatus() {
            return this.status;
        }

        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof PochiPostPochiQueansResponseFeed)) return false;
            final PochiPostPochiQueansResponse.PochiPostPochiQueansResponseFeed other = (PochiPostPochiQueansResponse.PochiPostPochiQueansResponseFeed) o;
            if (this.getCount() != other.getCount()) return false;
            final Object this$status = this.getStatus();
            final Object other$status = other.getStatus();
            if (this$status == null ? other$status != null : !this$status.equals(other$status))
                return false;
            return true;
        }

        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            // With count 3 and status null the hash is (1 * 59 + 3) * 59 + 43 = 3701; the int
            // arithmetic wraps silently on overflow.
            result = result * PRIME + this.getCount();
            final Object $status = this.getStatus();
            result = result * PRIME + ($status == null ? 43 : $status.hashCode());
            return result;
        }

        /**
         * The printed label names the inner type Feed rather than its class name, so search logs
         * for that text.
         */
        public String toString() {
            return "PochiPostPochiQueansResponse.Feed(count=" + this.getCount() + ", status=" + this.getStatus() + ")";
        }
    }
}
