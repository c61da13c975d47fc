/*
 * Empty abstract base that DeferredFetcher extends.
 */
package jp.co.weltalin.approach.deferred;

abstract public class DeferredBase {

}
