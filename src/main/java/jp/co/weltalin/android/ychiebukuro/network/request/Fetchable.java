package jp.co.weltalin.android.ychiebukuro.network.request;

/**
 * Request classes implement this to expose one typed fetch() entry point.
 */
public interface Fetchable<T> {

    g.a.f_2<T> fetch();
}
