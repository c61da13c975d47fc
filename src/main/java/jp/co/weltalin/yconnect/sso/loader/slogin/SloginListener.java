/*
 * Result callbacks for slogin: onSuccess on completion, and onError with an error-code string that
 * may be null.
 */
package jp.co.weltalin.yconnect.sso.loader.slogin;

import java.util.EventListener;

public interface SloginListener extends EventListener {

    void onError(String code);

    void onSuccess();
}
