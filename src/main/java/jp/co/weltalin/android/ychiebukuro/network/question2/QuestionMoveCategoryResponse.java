/*
 * Maps the top-level "feed" key straight to a boolean, which stays false when the key is absent.
 */
package jp.co.weltalin.android.ychiebukuro.network.question2;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class QuestionMoveCategoryResponse {
    @SerializedName("feed")
    private boolean feed;
}
