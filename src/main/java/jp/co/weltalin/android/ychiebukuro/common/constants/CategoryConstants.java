/*
 * Pairs category display names with numeric category ids in two parallel arrays. Callers must read
 * both arrays at the same index, so a name and its id belong together.
 */
package jp.co.weltalin.android.ychiebukuro.common.constants;

public class CategoryConstants {
    public final static String[] categoryNames = {
            "恋愛相談",
            "家族関係の悩み",
            "病気、症状",
            "職場の悩み",
            "友人関係の悩み",
            "アニメ",
            "料理、食材",
    };

    /**
     * Entry i here is the id for categoryNames[i]. Both arrays have seven entries, and adding,
     * removing or reordering one array without the other misaligns every later pair.
     */
    public final static long[] categoryIds = {
            2078675272L,
            2078675273L,
            2078297872L,
            2078675274L,
            2078675275L,
            2078297528L,
            2078297965L,
    };
}
