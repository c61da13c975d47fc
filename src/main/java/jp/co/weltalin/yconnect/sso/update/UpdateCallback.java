/*
 * Receives the overall result of a token update run.
 */
package jp.co.weltalin.yconnect.sso.update;

public interface UpdateCallback {

    void onUpdateResult(Boolean isSuccess);
}
