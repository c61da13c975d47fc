/*
 * Callback that DeferredActivity invokes once when a deferred deep link is canceled.
 */
package jp.co.weltalin.approach;

public interface ApproachCancelListener {

    void onCancel();
}
