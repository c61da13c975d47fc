/*
 * Holds one saved answer draft: its id, its qid, its text and its created value.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import lombok.Data;

/**
 * The generated constructor takes the fields in declaration order: id, qid, content, created.
 */
@Data
public class DraftAnswer {

    private final long id;

    private final long qid;

    private final String content;

    private final long created;

}
