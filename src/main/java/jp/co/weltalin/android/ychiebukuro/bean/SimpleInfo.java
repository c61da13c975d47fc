/*
 * Final, mutable holder for an id, title and body, with Lombok generating a getter and setter for
 * each field.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public final class SimpleInfo {

    /**
     * id.
     */
    private long id;

    /**
     * タイトル.
     */
    private String title;

    /**
     * 本文.
     */
    private String body;

}
