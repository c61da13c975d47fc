/*
 * Holds one saved reply draft: its id, the qid and aid it belongs to, its text and its created
 * value.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import lombok.Data;

/**
 * The generated constructor takes the fields in declaration order: id, qid, aid, content, created.
 */
@Data
public class DraftReply {

    private final long id;

    private final long qid;

    private final long aid;

    private final String content;

    private final long created;

}
