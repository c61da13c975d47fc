/*
 * Holds a JSON reply as decoded by Gson through reflection: the "feed" key becomes a nested static
 * object carrying an integer count and a status string. Neither class has setters, so callers read
 * values through getters after parsing. Equality, hash and string forms defer from the outer
 * object to the inner one, so two replies compare by count and status.
 */
package jp.co.weltalin.android.ychiebukuro.network.pochi2;

import com.google.gson.annotations.SerializedName;

public final class PochiPostNiceQueResponse {
    /**
     * If the reply has no "feed" key, Gson leaves this null and getFeed hands that null to the
     * caller.
     */
    @SerializedName("feed")
    private PochiPostNiceQueResponseFeed feed;

    public PochiPostNiceQueResponseFeed getFeed() {
        return this.feed;
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PochiPostNiceQueResponse)) return false;
        final PochiPostNiceQueResponse other = (PochiPostNiceQueResponse) o;
        final Object this$feed = this.getFeed();
        final Object other$feed = other.getFeed();
        if (this$feed == null ? other$feed != null : !this$feed.equals(other$feed)) return false;
        return true;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $feed = this.getFeed();
        // A missing feed adds 43 instead of a hash, so a reply with no feed hashes to 1 * 59 + 43
        // = 102.
        result = result * PRIME + ($feed == null ? 43 : $feed.hashCode());
        return result;
    }

    public String toString() {
        return "PochiPostNiceQueResponse(feed=" + this.getFeed() + ")";
    }

    public static final class PochiPostNiceQueResponseFeed {
        /**
         * The int defaults to 0 when the key is absent, so a missing count cannot be told apart
         * from a real zero.
         */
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
            if (!(o instanceof PochiPostNiceQueResponseFeed)) return false;
            final PochiPostNiceQueResponse.PochiPostNiceQueResponseFeed other = (PochiPostNiceQueResponse.PochiPostNiceQueResponseFeed) o;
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
            result = result * PRIME + this.getCount();
            final Object $status = this.getStatus();
            result = result * PRIME + ($status == null ? 43 : $status.hashCode());
            return result;
        }

        public String toString() {
            return "PochiPostNiceQueResponse.Feed(count=" + this.getCount() + ", status=" + this.getStatus() + ")";
        }
    }
}
