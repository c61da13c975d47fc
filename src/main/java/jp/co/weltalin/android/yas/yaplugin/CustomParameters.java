/*
 * Collects numbered values in a Builder and freezes them into an unmodifiable CustomParameters.
 * Both maps are TreeMaps, so the values are iterated in ascending index order.
 */
package jp.co.weltalin.android.yas.yaplugin;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * ログに添えるカスタムパラメータ（番号と値）。{@link Builder}で組み立てる。
 */
public class CustomParameters {
    private final Map<Integer, String> values;

    private CustomParameters(Map<Integer, String> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    Map<Integer, String> getValues() {
        return values;
    }

    public static class Builder {
        private final Map<Integer, String> values = new TreeMap<>();

        public Builder put(int index, String value) {
            // Putting the same index twice keeps the last value.
            values.put(index, value);
            return this;
        }

        public CustomParameters build() {
            // The map is copied, so later puts on the Builder do not change an instance already
            // built.
            return new CustomParameters(new TreeMap<>(values));
        }
    }
}
