/*
 * Receives the result of an update check: the matching update info, or a ForceUpdateException.
 */
package jp.co.weltalin.android.forceupdate;

import jp.co.weltalin.android.forceupdate.exception.ForceUpdateException;
import jp.co.weltalin.android.forceupdate.vo.UpdateInfo;

public interface UpdateCallback {

    void onUpdateFound(UpdateInfo info);
    void onError(ForceUpdateException error);
}
