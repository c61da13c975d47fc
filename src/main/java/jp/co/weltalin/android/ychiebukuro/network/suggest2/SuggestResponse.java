package jp.co.weltalin.android.ychiebukuro.network.suggest2;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Gson fills this from JSON. Keys missing from the body leave query and result null and the counts
 * 0, so callers must check before use.
 */
@Getter
@EqualsAndHashCode
@ToString
public final class SuggestResponse {

    /**
     * Query to be suggested
     */
    @SerializedName("@query")
    private String query;

    /**
     * Number of Suggest keywords returned
     */
    @SerializedName("@totalResultsReturned")
    private int totalResultsReturned;

    /**
     * Total number of Suggest keywords which can be returned
     */
    @SerializedName("@totalResultsAvailable")
    private int totalResultsAvailable;

    /**
     * The position of the first result returned
     */
    @SerializedName("@firstResultPosition")
    private int firstResultPosition;

    /**
     * Suggest keyword result
     */
    @SerializedName("Result")
    private String[] result;

}
