/*
 * Read by Gson as keyword lists grouped by month: each Month pairs a month number with its keyword
 * strings. Lombok supplies getters, toString, and equals and hashCode that compare the arrays by
 * content.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import com.google.gson.annotations.SerializedName;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.Value;

@Getter
@EqualsAndHashCode
@ToString
public final class HintKeyword {

    /**
     * This field is not final, so Gson fills it on deserialization. It stays null when the JSON
     * has no months key.
     */
    @SerializedName("months")
    private Month[] months;

    @Value
    public static final class Month {

        @SerializedName("month")
        private final int month;

        @SerializedName("keywords")
        private final String[] keywords;
    }

}
