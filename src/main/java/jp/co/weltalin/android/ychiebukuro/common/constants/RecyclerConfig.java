/*
 * Pairs a RecyclerType with an Interest bean so that list items of different kinds can be
 * described by one object. The one-argument constructor keeps a default Interest built by
 * Interest.createDefault().
 */
package jp.co.weltalin.android.ychiebukuro.common.constants;

import jp.co.weltalin.android.ychiebukuro.bean.Interest;

/**
 * 多様なView表示に対応するために、表現クラス
 */
public class RecyclerConfig {
    public RecyclerConfig(RecyclerType recyclerType) {
        this.recyclerType = recyclerType;
    }

    /**
     * Field initializers run before either constructor body, so BODY and the default bean are only
     * fallbacks. The one-argument constructor then overwrites recyclerType and keeps the default
     * bean.
     */
    private RecyclerType recyclerType = RecyclerType.BODY;
    private Interest bean = Interest.createDefault().build();

    public Interest getBean() {
        return bean;
    }

    public RecyclerType getRecyclerType() {
        return recyclerType;
    }

    public RecyclerConfig(RecyclerType recyclerType, Interest bean){
        this.recyclerType = recyclerType;
        this.bean = bean;
    }
}
