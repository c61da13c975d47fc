/*
 * Holds the boolean "feed" that Gson reads from the report-post reply; equality and hashing depend
 * on that flag alone.
 */
package jp.co.weltalin.android.ychiebukuro.network.report;

import com.google.gson.annotations.SerializedName;

/**
 * Report送信POSTのレスポンス
 */
public final class ReportDoPostResponse {

    @SerializedName("feed")
    private boolean feed;

    public boolean getFeed() {
        return feed;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ReportDoPostResponse)) {
            return false;
        }
        final ReportDoPostResponse other = (ReportDoPostResponse) o;
        return getFeed() == other.getFeed();
    }

    /**
     * A true flag hashes to 59 + 79 = 138 and false to 59 + 97 = 156, so the two values never
     * share a hash.
     */
    @Override
    public int hashCode() {
        return 59 + (getFeed() ? 79 : 97);
    }

    @Override
    public String toString() {
        return "ReportDoPostResponse(feed=" + getFeed() + ")";
    }
}
