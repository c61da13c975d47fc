/*
 * Each constant carries the exact amr_values string, available through value or getValue.
 */
package jp.co.weltalin.yconnect.sso;

/**
 * 認可リクエストの amr_values
 */
public enum AmrValues {
    SWK("swk");

    public final String value;

    AmrValues(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
