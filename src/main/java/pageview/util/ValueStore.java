/*
 * Keeps one string in memory and, once load has run, mirrors every change into private
 * preferences. A value set before load is written at load instead of being replaced. All methods
 * lock the instance.
 */
package pageview.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * PV計測に添える保存値。端末に保存され、次回起動後の計測にも使われる
 */
public class ValueStore {

    private SharedPreferences prefs;
    private String value;

    /**
     * 保存済みの値を読み込む。読み込み前にsetValueされた値があればそれを保存する
     */
    public synchronized void load(Context context) {
        prefs = context.getSharedPreferences("yjpv_stored_value", Context.MODE_PRIVATE);
        if (value == null) {
            value = prefs.getString("value", null);
        } else {
            prefs.edit().putString("value", value).apply();
        }
    }

    public synchronized void setValue(String value) {
        this.value = value;
        // Before load, prefs is null and the value stays only in memory.
        if (prefs != null) {
            prefs.edit().putString("value", value).apply();
        }
    }

    public synchronized String getValue() {
        return value;
    }
}
