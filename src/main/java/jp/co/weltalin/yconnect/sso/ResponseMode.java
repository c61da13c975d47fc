/*
 * The single constant carries the response_mode string json through value and getValue.
 */
package jp.co.weltalin.yconnect.sso;

/**
 * 認可リクエストの response_mode
 */
public enum ResponseMode {
    JSON("json");

    public final String value;

    ResponseMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
