package jp.co.weltalin.android.ychiebukuro.bean;

import androidx.annotation.Nullable;
import java.util.List;
import lombok.Data;

@Data
public class MultiProfileBean {

    /**
     * Placeholder with zero accounts. Both lists are null rather than empty, so readers must
     * null-check them.
     */
    public static final MultiProfileBean EMPTY = new MultiProfileBean(0, null, null);

    /**
     * アカウントの数.
     */
    private final int count;

    @Nullable
    private final List<String> nickNameList;

    @Nullable
    private final String migrationMainNickName;

}
