package jp.co.weltalin.android.ychiebukuro.common.constants;

public class PageOffsets {

    /**
     * The age sent for each choice of request_answer_ages: 0 for any age, then 10 for the 10s ...
     * and 70 for 70 and over.
     */
    public static final int[] requestAnswerAges = { 0, 10, 20, 30, 40, 50, 60, 70 };

    /**
     * The sex sent for each choice of request_answer_sexes.
     */
    public static final int[] requestAnswerSexes = { 0, 1, 2 };

}
