/*
 * Common contract for request objects: fetch returns an RxJava Single that emits the parsed
 * response.
 */
package jp.co.weltalin.android.ychiebukuro.network.request;

public interface Fetchable<T> {

    io.reactivex.Single<T> fetch();
}
