/*
 * Account summary: a count with an optional nickname list and an optional migrationMainNickName,
 * all final, so @Data adds getters only.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import androidx.annotation.Nullable;
import java.util.List;
import lombok.Data;

@Data
public class MultiProfile {

    /**
     * Placeholder with zero accounts. Both lists are null rather than empty, so readers must
     * null-check them.
     */
    public static final MultiProfile EMPTY = new MultiProfile(0, null, null);

    /**
     * アカウントの数.
     */
    private final int count;

    /**
     * May be null, as it is in EMPTY.
     */
    @Nullable
    private final List<String> nickNameList;

    @Nullable
    private final String migrationMainNickName;

}
