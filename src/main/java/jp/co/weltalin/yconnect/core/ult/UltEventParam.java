/*
 * Immutable pair of slk and pos values, exposed directly as public final fields with no checks.
 */
package jp.co.weltalin.yconnect.core.ult;

/**
 * YApp-Ult Eventのパラメータ (slkとpos)
 */
public class UltEventParam {

    public final String slk;
    public final String pos;

    public UltEventParam(String slk, String pos) {
        this.slk = slk;
        this.pos = pos;
    }
}
