/*
 * Each constant holds the exact passport_flow_type string, reg or auth, through value and
 * getValue.
 */
package jp.co.weltalin.yconnect.sso;

/**
 * 認可リクエストの passport_flow_type
 */
public enum PassportFlowType {
    REG("reg"),
    AUTH("auth");

    public final String value;

    PassportFlowType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
