/*
 * Wraps one nullable, changeable string, which RequestHeaders sends as cookie B only while it is
 * non-null.
 */
package jp.co.weltalin.android.ads.sharedlib.response;

public class ValueHolder {
    private String value = null;

    public ValueHolder() {
        clear();
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public void clear() {
        setValue(null);
    }

    public ValueHolder(String value) {
        setValue(value);
    }
}
