/*
 * Wraps one string that starts as null and has no setter here.
 */
package jp.co.weltalin.android.ads.sharedlib.data.model;

public class ValueHolder {

    private String value = null;

    public String getValue() {
        return value;
    }
}
