/*
 * Pushes shared data to SharedDataService in each package PackageLister returns, after filling in
 * this app's stored V1 token and FIDO log list. saveSharedData schedules a 5-second Timer timeout,
 * binds to each package and counts the successful binds. Each SaveConnection sends the data with
 * saveSharedData and counts down, and the last one calls finish. The timeout, finish, a null
 * argument and a run with no successful bind all end in release, which unbinds, cancels the timer,
 * calls onSaved and clears context, timer and callback.
 */
package jp.co.weltalin.yconnect.sso.shareddata;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.ult.UltLogger;
import jp.co.weltalin.yconnect.sdk.SharedData;
import jp.co.weltalin.yconnect.sdk.SharedDataInterface;
import jp.co.weltalin.yconnect.sdk.SharedDataService;
import jp.co.weltalin.yconnect.secret.TokenStorage;
import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.signature.PackageLister;

/**
 * SharedIdTokenを保存するクラスです。
 */
public class SharedDataSaver {
  private Context context;
  private final String tag = SharedDataSaver.class.getSimpleName();
  private SharedDataSaveCallback callback;
  /**
   * The timeout runs on this Timer's own thread rather than on a Handler, so the caller does not
   * need a Looper.
   */
  private Timer timer;
  private boolean finished;
  /**
   * Raised once per successful bind and lowered once per connection callback; reaching zero or
   * below ends the run.
   */
  private int connectedCount = 0;
  private List<SaveConnection> connections;
  private UltLogger tracker;

  /**
   * Fires 5 seconds after saveSharedData unless release cancels the timer first, and ends the run
   * with onSaved.
   */
  private TimerTask timeoutTask = new TimerTask() {
    @Override
    public void run() {
      if (!finished) {
        finished = true;
        AppLogger.warn(tag, "SaveSharedData is timeout.");
        release();
      }
    }
  };

  /**
   * コンストラクタです。
   */
  public SharedDataSaver(Context context) {
    this.context = context;
    this.tracker = new UltLogger(context, YJLoginManager.getInstance().getClientId());
  }

  /**
   * Only the first completion passes the finished check; the timeout sets the same flag.
   */
  private synchronized void finish() {
    if (finished) {
      return;
    }
    finished = true;
    release();
  }

  /**
   * バックグランドでSharedIdTokenを保存します。
   */
  public synchronized void saveSharedData(SharedData sharedData, SharedDataSaveCallback callback) {
    // The timer is scheduled before the null check, so the null path's release cancels it
    // immediately.
    this.callback = callback;
    timer = new Timer();
    timer.schedule(timeoutTask, 5000);
    finished = false;

    boolean hasError = false;
    connections = new ArrayList<>();

    // A null argument still ends with onSaved. The callback reports completion, not success.
    if (sharedData == null) {
      AppLogger.error(tag, "sharedData is null.");
      release();
      return;
    }

    // ローカルのSharedIdTokenV1とFIDOログを共有データに設定する
    sharedData.setSharedIdTokenV1(TokenStorage.getInstance().getSharedIdTokenV1(context));
    // The passed object is changed in place: its V1 token and FIDO log are replaced with this
    // app's stored values, and a null log list becomes an empty string.
    sharedData.setFidoLogList(TokenStorage.getInstance().getFidoLogList(context) == null
        ? ""
        : TokenStorage.getInstance().getFidoLogList(context).toString()
    );

    List<String> packageNames = PackageLister.listPackageNames(context);

    for (String packageName : packageNames) {
      try {
        SaveConnection connection = new SaveConnection(sharedData, this);
        Intent intent = new Intent();
        intent.setClassName(packageName, SharedDataService.class.getName());
        // Only a true result is counted, because only a successful bind will deliver
        // onServiceConnected.
        boolean isSuccess = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (isSuccess) {
          connectedCount += 1;
        }
        connections.add(connection);
      } catch (Exception e) {
        AppLogger.warn(tag, "Unknown bindService error.");
        AppLogger.warn(tag, e.getMessage());
        hasError = true;
      }
    }

    if (hasError) {
      tracker.sendEvent("save_shared", "bind_service_error");
    }

    // With nothing bound no callback will come, so the run ends at once.
    if (connectedCount == 0) {
      AppLogger.error(tag, "bind service error.");
      release();
    }
  }

  /**
   * The unbind loop needs a non-null connections list. saveSharedData creates that list before the
   * null check, so every path into release has one.
   */
  private synchronized void release() {
    if (context != null) {
      boolean hasError = false;
      for (SaveConnection connection : connections) {
        try {
          context.unbindService(connection);
        } catch (Exception e) {
          AppLogger.warn(tag, "Unknown unbindService error.");
          AppLogger.warn(tag, e.getMessage());
          hasError = true;
        }
      }
      if (hasError) {
        tracker.sendEvent("save_shared", "unbind_service_error");
      }
    }

    if (timer != null) {
      timer.cancel();
    }

    if (callback != null) {
      callback.onSaved();
    }

    timer = null;
    callback = null;
    // Clearing context makes later calls skip unbinding, and clearing callback keeps onSaved to
    // one call per run.
    context = null;
  }

  private class SaveConnection implements ServiceConnection {

    /**
     * The same SharedData instance is handed to every connection of the run.
     */
    private SharedData data;
    private SharedDataInterface service;
    private SharedDataSaver owner;

    SaveConnection(SharedData data, SharedDataSaver owner) {
      this.data = data;
      this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      this.service = SharedDataInterface.Stub.asInterface(service);
      try {
        this.service.saveSharedData(data);
      } catch (RemoteException e) {
        AppLogger.error(tag, "Failed to save shared data.");
        AppLogger.error(tag, e.getMessage());
      }
      // The count goes down even if the remote save failed. With two binds, the second connection
      // brings it from 1 to 0 and calls finish.
      connectedCount -=  1;
      if (connectedCount <= 0) {
        owner.finish();
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      this.service = null;
    }
  }
}
