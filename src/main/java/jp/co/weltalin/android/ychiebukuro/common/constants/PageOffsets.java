package jp.co.weltalin.android.ychiebukuro.common.constants;

public class PageOffsets {

    /**
     * pageOffsets[i] equals i × 10; for example, the fourth page starts at 30.
     */
    public static final int[] pageOffsets = { 0, 10, 20, 30, 40, 50, 60, 70 };

    public static final int[] pageIndices = { 0, 1, 2 };

}
