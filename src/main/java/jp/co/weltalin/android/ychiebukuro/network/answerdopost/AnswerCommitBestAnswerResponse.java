/*
 * Gson maps the JSON key feed onto a boolean, with accessors generated by Lombok.
 */
package jp.co.weltalin.android.ychiebukuro.network.answerdopost;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

@Data
public final class AnswerCommitBestAnswerResponse {

    @SerializedName("feed")
    private boolean feed;

}
