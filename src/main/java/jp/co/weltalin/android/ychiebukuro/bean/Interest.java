/*
 * Describes one interest entry with a label, query, did, type and weight. Instances come from the
 * Lombok builder, whose methods carry the set prefix, and are usually started from createDefault
 * so that every field gets a known value.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import androidx.annotation.NonNull;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Only weight and delFlag have setters. Every other field is fixed once build() runs.
 */
@Getter
@EqualsAndHashCode
@ToString
@Builder(setterPrefix = "set")
public class Interest {

    /**
     * ID.
     */
    private long id;

    /**
     * 名前.
     */
    private String label;

    /**
     * クエリ.
     */
    private String query;

    /**
     * DID.
     */
    private long did;

    /**
     * 削除可能フラグ.
     */
    private boolean removable;

    /**
     * タイプ.
     */
    private int type;

    /**
     * 重み付け値.
     */
    @Setter
    private int weight;

    /**
     * インストールされたアプリケーションから追加された場合true.
     */
    private boolean addedByInstalledPackage;

    /**
     * 削除フラグ.
     */
    @Setter
    private boolean delFlag;

    /**
     * Returns a builder rather than a bean, so callers can override these defaults before
     * building. The defaults are id -1, weight 10, removable true, and query null.
     */
    @NonNull
    public static InterestBuilder createDefault() {
        // Builder fields start at Java defaults (0, false, null); setting each one here spells out
        // every default in one place.
        InterestBuilder builder = Interest.builder();
        builder.setLabel("");
        builder.setId(-1);
        // Set to null on purpose: a default interest has no query until the caller gives one.
        builder.setQuery(null);
        builder.setDid(0);
        builder.setRemovable(true);
        builder.setType(0);
        // A default weight of 10, which callers may later change through setWeight.
        builder.setWeight(10);
        builder.setAddedByInstalledPackage(false);
        builder.setDelFlag(false);
        return builder;
    }

}
