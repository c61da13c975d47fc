/*
 * Stand-in for the preference base class of an outside utility library that can't be had: a named
 * SharedPreferences file with the read and write members its subclasses call.
 */
package lib.android.common.core.base.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class BasePreference {
    private final SharedPreferences preferences;

    protected BasePreference(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected String readString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    protected void writeString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    protected long readLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    protected void writeLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    protected boolean readBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    protected void writeBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
