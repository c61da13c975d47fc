/*
 * Sparse array keyed by long that creates a value through the supplied Factory the first time a
 * key is read with get, stores it, and returns the same object on later reads.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import androidx.collection.LongSparseArray;

public class FactoryCache<E> extends LongSparseArray<E> {
    public interface Factory<T> {
        T create();
    }

    private final Factory<E> factory;

    public FactoryCache(Factory<E> factory) {
        this.factory = factory;
    }

    @Override
    public synchronized E get(long key) {
        E object = super.get(key);

        // If the factory returns null, null is stored, and the next get for that key calls the
        // factory again.
        if (object == null) {
            object = factory.create();
            put(key, object);
        }

        return object;
    }
}
