package jp.co.weltalin.android.yas.yaplugin;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * ログに添えるカスタムパラメータ（番号と値）。{@link a_3}で組み立てる。
 */
public class a_2 {
    private final Map<Integer, String> values;

    private a_2(Map<Integer, String> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    Map<Integer, String> getValues() {
        return values;
    }

    public static class a_3 {
        private final Map<Integer, String> values = new TreeMap<>();

        public a_3 a(int index, String value) {
            values.put(index, value);
            return this;
        }

        public a_2 a() {
            return new a_2(new TreeMap<>(values));
        }
    }
}
