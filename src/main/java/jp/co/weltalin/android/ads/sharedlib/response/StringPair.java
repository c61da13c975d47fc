/*
 * Holds two nullable strings that RequestHeaders sends as the Y cookie (first) and the T cookie
 * (second). The single-field setters are private, so after construction only setBoth can change
 * the values.
 */
package jp.co.weltalin.android.ads.sharedlib.response;

public class StringPair {
    private String second;
    private String first;

    public StringPair() {
        reset();
    }

    private void reset() {
        setFirst(null);
        setSecond(null);
    }

    public String getSecond() {
        return this.second;
    }

    public String getFirst() {
        return this.first;
    }

    private void setFirst(String first) {
        this.first = first;
    }

    /**
     * Writes both fields in one call and checks neither for null.
     */
    public void setBoth(String first, String second) {
        setFirst(first);
        setSecond(second);
    }

    public StringPair(String first, String second) {
        setBoth(first, second);
    }

    private void setSecond(String second) {
        this.second = second;
    }
}
