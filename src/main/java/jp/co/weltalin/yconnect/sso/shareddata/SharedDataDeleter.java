/*
 * Asks each package returned by PackageLister to delete its shared data. For each package it binds
 * to SharedDataService and calls deleteSharedData over the AIDL interface. deleteSharedData starts
 * a 10-second Handler timeout, binds to each package and counts the successful binds in
 * connectedCount. Each DeleteConnection counts down after its remote call, and the last one calls
 * finish. The timeout, finish and a run with no successful bind all end in unbindAll, which
 * unbinds, cancels the timeout, calls onDeleted and clears context, handler and callback.
 */
package jp.co.weltalin.yconnect.sso.shareddata;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.ult.UltLogger;
import jp.co.weltalin.yconnect.sdk.SharedDataInterface;
import jp.co.weltalin.yconnect.sdk.SharedDataService;
import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.signature.PackageLister;

/**
 * SharedIdTokenを削除するクラスです。
 */
public class SharedDataDeleter {
  private Context context;
  private String tag = SharedDataDeleter.class.getSimpleName();
  private DeleteCallback callback;
  private Handler handler;
  /**
   * Set by whichever of the timeout and finish runs first, so the other one returns without
   * calling unbindAll again.
   */
  private boolean finished;
  /**
   * Successful binds whose connections have not reported yet; the run ends when this reaches zero
   * or below.
   */
  private int connectedCount = 0;
  private List<DeleteConnection> connections;
  private UltLogger tracker;

  /**
   * Posted on the handler, so it runs on the calling thread's Looper and ends the run even if some
   * services never connect.
   */
  private Runnable timeoutTask = new Runnable() {
    @Override
    public void run() {
      if (!finished) {
        finished = true;
        AppLogger.warn(tag, "DeleteSharedIdToken is timeout.");
        unbindAll();
      }
    }
  };

  /**
   * コンストラクタです。
   */
  public SharedDataDeleter(Context context) {
    this.context = context;
    this.tracker = new UltLogger(context, YJLoginManager.getInstance().getClientId());
  }

  private synchronized void finish() {
    if (finished) {
      return;
    }
    finished = true;
    unbindAll();
  }

  /**
   * バックグランドでSharedIdTokenを削除します。
   */
  public void deleteSharedData(DeleteCallback callback) {

    this.callback = callback;
    this.handler = new Handler();
    // The timeout is posted before binding so it also covers slow binds; new Handler() needs a
    // Looper on the calling thread.
    this.handler.postDelayed(timeoutTask, 10000);
    finished = false;

    boolean hasError = false;
    List<String> packageNames = PackageLister.listPackageNames(context);
    connections = new ArrayList<>();
    for (String packageName : packageNames) {
      try {
        DeleteConnection connection = new DeleteConnection(this);
        Intent intent = new Intent();
        intent.setClassName(packageName, SharedDataService.class.getName());
        // BIND_AUTO_CREATE starts the remote service if it is not running. Only a true result is
        // counted, because only then will onServiceConnected arrive.
        boolean isSuccess = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (isSuccess) {
          connectedCount += 1;
        }
        connections.add(connection);

      } catch (Exception e) {
        // Failures are caught per package so the loop still binds the remaining packages; all
        // failures together produce one tracker event.
        AppLogger.warn(tag, "Unknown bindService error.");
        AppLogger.warn(tag, e.getMessage());
        hasError = true;
      }
    }

    if (hasError) {
      tracker.sendEvent("delete_shared", "bind_service_error");
    }

    // With nothing bound no connection callback will come, so the run ends now instead of waiting
    // 10 seconds.
    if (connectedCount == 0) {
      AppLogger.error(tag, "bind service error.");
      unbindAll();
    }
  }

  private synchronized void unbindAll() {
    if (context != null) {
      boolean hasError = false;
      for (DeleteConnection connection : connections) {
        try {
          context.unbindService(connection);
        } catch (Exception e) {
          AppLogger.warn(tag, "Unknown unbindService error.");
          AppLogger.warn(tag, e.getMessage());
          hasError = true;
        }
      }
      if (hasError) {
        tracker.sendEvent("delete_shared", "unbind_service_error");
      }
    }
    if (handler != null) {
      handler.removeCallbacks(timeoutTask);
    }
    if (callback != null) {
      callback.onDeleted();
    }
    handler = null;
    callback = null;
    // Clearing context makes any later unbindAll skip the unbind loop, and clearing callback keeps
    // onDeleted to one call per run.
    context = null;
  }

  private class DeleteConnection implements ServiceConnection {

    private SharedDataInterface service;
    private SharedDataDeleter owner;

    DeleteConnection(SharedDataDeleter owner) {
      this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      this.service = SharedDataInterface.Stub.asInterface(service);
      try {
        this.service.deleteSharedData();
      } catch (RemoteException e) {
        AppLogger.error(tag, "failed to delete shared data.");
      }
      // The count goes down even when the remote call fails, so one failing service cannot hold
      // the run open. With three binds, the third connection takes the count from 1 to 0 and calls
      // finish.
      connectedCount -= 1;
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
