/*
 * Immutable value for one notice: its type, a time as a long, the note text, and the question and
 * answer IDs it refers to.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import lombok.Value;

/**
 * Lombok makes the fields private and final, and adds getters, equals, hashCode, toString and a
 * constructor that takes the fields in declared order.
 */
@Value
public final class Notice {

    /**
     * タイプ.
     */
    private final String type;

    /**
     * 時間.
     */
    private final long time;

    /**
     * 内容.
     */
    private final String note;

    /**
     * 質問ID.
     */
    private final long qid;

    /**
     * 回答ID.
     */
    private final long aid;

}
