/*
 * Final subclass that adds nothing, so it behaves exactly like ChiebukuroFcmListenerService.
 */
package jp.co.weltalin.android.ychiebukuro.service;

public final class ChiebukuroFcmListenerService_
        extends ChiebukuroFcmListenerService {

}
