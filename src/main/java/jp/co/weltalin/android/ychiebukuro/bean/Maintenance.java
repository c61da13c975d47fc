/*
 * Immutable record of one maintenance notice: id, start and end values, body text, url and the
 * warnPost flag.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import lombok.Value;

/**
 * メンテナンス情報を保持するクラス
 */
@Value
public class Maintenance {

    private final long id;

    private final long start;

    private final long end;

    private final String body;

    private final String url;

    private final boolean warnPost;

}
