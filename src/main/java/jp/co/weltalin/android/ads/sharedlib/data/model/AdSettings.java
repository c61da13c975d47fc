/*
 * Holds ad settings for one Context: an enabled flag, a URL and, for each of four slots, a
 * timestamp and a count kept in parallel arrays indexed by slot ID.
 */
package jp.co.weltalin.android.ads.sharedlib.data.model;

import android.content.Context;

public class AdSettings {

    private Context context;
    private boolean loaded = false;
    private boolean enabled = true;
    private String url;
    /**
     * Both arrays have length 4, so slot IDs must be 0 to 3; any other ID throws
     * ArrayIndexOutOfBoundsException in the slot getters and setters.
     */
    private long[] timestamps = new long[]{0,0,0,0};
    private long[] counts = new long[]{0,0,0,0};

    public AdSettings(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public Boolean getLoaded() {
        return loaded;
    }

    /**
     * Returns the live array rather than a copy, so writes through it change these settings.
     */
    public long[] getCounts() {
        return counts;
    }

    public long[] getTimestamps() {
        return timestamps;
    }

    public String getUrl() {
        return url;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public long getTimestamp(int slotId) {
        return timestamps[slotId];
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTimestamp(int slotId, long timestamp) {
        this.timestamps[slotId] = timestamp;
    }

    public long getCount(int slotId) {
        return counts[slotId];
    }

    public void setCount(int slotId, long count) {
        this.counts[slotId] = count;
    }

}
