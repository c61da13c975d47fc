package jp.co.weltalin.android.ychiebukuro.storage;

import android.content.SharedPreferences;

/**
 * Binds one key and its default to a SharedPreferences file; subclasses supply the typed save.
 */
abstract public class Pref<T> {

    final protected SharedPreferences prefs;
    final protected String key;
    final protected T defaultValue;

    public Pref(SharedPreferences prefs, String key, T defaultValue) {
        this.prefs = prefs;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * After this, read returns defaultValue.
     */
    public final void clear() {
        prefs.edit().remove(key).apply();
    }

    /**
     * Null is never stored. It saves defaultValue instead, so set(null) keeps the key, while
     * clear() removes it.
     */
    public final void set(T value) {
        if (value != null) {
            save(value);
        } else {
            save(defaultValue);
        }
    }

    abstract protected void save(T value);

    /**
     * The stored value, or defaultValue when the key is absent; each subclass reads its own type.
     */
    abstract public T read();

    // The callers reach set, read and clear under these other names too.

    public final T get() {
        return read();
    }

    public final void put(T value) {
        set(value);
    }

}
