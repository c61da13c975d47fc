package jp.co.weltalin.android.ychiebukuro.common.util;

import d.b.d_2;

public class FactoryCache<E> extends d_2<E> {
    public interface Factory<T> {
        T create();
    }

    private final Factory<E> factory;

    public FactoryCache(Factory<E> factory) {
        this.factory = factory;
    }

    /**
     * Synchronized so the null check and the factory call for a key cannot interleave between
     * threads.
     */
    @Override
    public synchronized E a(long key) {
        E object = super.a(key);

        if (object == null) {
            object = factory.create();
            c(key, object);
        }

        return object;
    }
}
