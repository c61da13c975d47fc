/*
 * Loads shared ID token data, first from this app's TokenStorage and otherwise from
 * SharedDataService in each package PackageLister returns. requestSharedDataWithMode starts a
 * 10-second Handler timeout. If a V2 token is stored locally, it returns that data at once;
 * otherwise it binds to every package. Each GetConnection calls getSharedData and either finishes
 * the request or counts down connectedCount. Every ending goes through deliverResult, which
 * unbinds, stores the result's snonce and V1 token, cancels the timeout, calls onResult and clears
 * the state.
 */
package jp.co.weltalin.yconnect.sso.shareddata;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.ult.UltLogger;
import jp.co.weltalin.yconnect.sdk.SharedData;
import jp.co.weltalin.yconnect.sdk.SharedDataInterface;
import jp.co.weltalin.yconnect.sdk.SharedDataService;
import jp.co.weltalin.yconnect.secret.TokenStorage;
import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.signature.PackageLister;

/**
 * SharedIdTokenを読み込むクラスです。
 */
public class SharedDataGetter {
  private Context context;
  private String tag = SharedDataGetter.class.getSimpleName();
  // 取得した共有データ
  private SharedData sharedData;
  // モード2で取得したデータをマージして保持する
  private SharedData mergedData;
  /**
   * Only 0 and 2 have delivery rules. With any other mode, each connection counts down without
   * delivering, deliverDefault does nothing, and the timeout ends the request with null.
   */
  private int mode;
  private SharedDataCallback callback;
  private Handler handler;
  private boolean finished;
  /**
   * Reset on each request, then raised once per successful bind and lowered once per connection
   * callback.
   */
  private int connectedCount;
  private List<GetConnection> connections;
  private TokenStorage store;
  private UltLogger tracker;

  /**
   * Runs on the handler's Looper 10 seconds after the request and delivers null unless a result
   * was already delivered.
   */
  private Runnable timeoutTask = new Runnable() {
    @Override
    public void run() {
      if (!finished) {
        finished = true;
        AppLogger.warn(tag, "GetSharedData is timeout.");
        deliverResult(null);
      }
    }
  };

  /**
   * コンストラクタです。
   */
  public SharedDataGetter(Context context) {
    this.context = context;
    this.store = TokenStorage.getInstance();
    this.tracker = new UltLogger(context, YJLoginManager.getInstance().getClientId());
  }

  /**
   * Connections end the request through this method, so only the first completion passes the
   * finished check.
   */
  private synchronized void finish(SharedData sharedData) {
    if (finished) {
      return;
    }
    finished = true;
    deliverResult(sharedData);
  }

  /**
   * バックグランドでSharedIdTokenを取得します。
   */
  public void requestSharedData(SharedDataCallback callback) {
    // モード0を既定値とする
    requestSharedDataWithMode(callback, 0);
  }

  /**
   * The timeout is posted before the local check, but the local path calls deliverResult, which
   * removes it again.
   */
  public void requestSharedDataWithMode(SharedDataCallback callback, int mode) {
    this.callback = callback;
    this.handler = new Handler();
    this.handler.postDelayed(timeoutTask, 10000);
    this.mode = mode;
    finished = false;
    connectedCount = 0;

    SharedData localSharedData = readLocalSharedData();
    if (localSharedData != null) {
      deliverResult(localSharedData);
      return;
    }

    // ローカルにデータがない場合は各アプリからデータ取得を試みる
    boolean hasError = false;
    List<String> packageNames = PackageLister.listPackageNames(context);
    connections = new ArrayList<>();
    for (String packageName : packageNames) {
      try {
        GetConnection connection = new GetConnection(this);
        // The intent carries the service class name as its action and also names the class
        // explicitly inside the target package.
        Intent intent = new Intent(SharedDataService.class.getName());
        intent.setClassName(packageName, SharedDataService.class.getName());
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
      tracker.sendEvent("get_shared", "bind_service_error");
    }

    // No bind succeeded, so no connection will report; null is delivered at once.
    if (connectedCount == 0) {
      AppLogger.error(tag, "bind service error.");
      deliverResult(null);
    }
  }

  // 他のアプリからデータ取得を試みる前に、自分のアプリにデータがあるか確認する
  private SharedData readLocalSharedData() {
    // Only a non-empty V2 token counts as local data. V1, snonce and FIDO log may still be empty
    // in the returned object.
    String sharedIdTokenV2 = store.getSharedIdTokenV2(context);
    if (!TextUtils.isEmpty(sharedIdTokenV2)) {
      // A null FIDO log list becomes an empty string; otherwise its toString form is used.
      return new SharedData(
          store.getSharedIdTokenV1(context),
          store.getSnonce(context),
          sharedIdTokenV2,
          store.getFidoLogList(context) == null
              ? ""
              : store.getFidoLogList(context).toString()
      );
    }

    return null;
  }

  /**
   * Called from the timeout, finish, the local path and the no-bind path. The connections check
   * covers the local path, where no binding was done.
   */
  private synchronized void deliverResult(SharedData sharedData) {
    if (context != null) {
      if (connections != null) {
        boolean hasError = false;
        for (GetConnection connection : connections) {
          try {
            context.unbindService(connection);
          } catch (Exception e) {
            AppLogger.warn(tag, "Unknown unbindService error.");
            AppLogger.warn(tag, e.getMessage());
            hasError = true;
          }
        }
        if (hasError) {
          tracker.sendEvent("get_shared", "unbind_service_error");
        }
      }
      // Only the snonce and the V1 token are written back, and only when the snonce is non-empty.
      // The V2 token and FIDO log are not saved here.
      if (sharedData != null && !TextUtils.isEmpty(sharedData.getSnonce())) {
        store.saveSnonce(context, sharedData.getSnonce());
        // SharedIdTokenV1を保存
        if (!TextUtils.isEmpty(sharedData.getSharedIdTokenV1())) {
          store.saveV1SharedIdToken(context, sharedData.getSharedIdTokenV1());
        }
      }
    }
    if (handler != null) {
      handler.removeCallbacks(timeoutTask);
    }
    if (callback != null) {
      callback.onResult(sharedData);
    }
    handler = null;
    callback = null;
    // With context cleared, later calls skip unbinding and storage but still run the cleanup
    // below.
    context = null;
  }

  /**
   * Writes into the outer sharedData and mergedData fields, which every connection of the request
   * shares.
   */
  private class GetConnection implements ServiceConnection {

    private SharedDataInterface service;
    private SharedDataGetter owner;

    GetConnection(SharedDataGetter owner) {
      this.owner = owner;
      // Every new connection resets both shared fields, so mergedData starts empty once the bind
      // loop has created all connections.
      sharedData = null;
      mergedData = new SharedData("", "", "", "");
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      this.service = SharedDataInterface.Stub.asInterface(service);
      try {
        sharedData = this.service.getSharedData();
      } catch (RemoteException e) {
        AppLogger.error(tag, "failed to get shared data.");
      }
      // A null result never delivers; it only counts down toward deliverDefault.
      if (sharedData != null) {
        if (tryDeliverMerged()) {
          return;
        }
      }
      // Reached when nothing was delivered here. The last connection to report makes
      // deliverDefault decide the outcome.
      connectedCount -= 1;
      if (connectedCount <= 0) {
        deliverDefault();
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      this.service = null;
    }

    /**
     * Mode 2 returns a partial merge here as long as some app supplied a snonce, even if other
     * fields are still empty.
     */
    private void deliverDefault() {
      if (mode == 0) {
        // モード0ではどのアプリからも取得できなかったのでnullを返す
        owner.finish(null);
      } else if (mode == 2) {
        // モード2ではsnonceが取れていればマージしたデータを返す
        if (TextUtils.isEmpty(mergedData.getSnonce())) {
          owner.finish(null);
        } else {
          owner.finish(mergedData);
        }
      }
    }

    // モード0では取得したデータをすぐ返し、モード2では取得したデータをマージして全項目が揃えば返す
    private boolean tryDeliverMerged() {
      // モード0の場合
      if (mode == 0) {
        // 取得したデータをそのまま返す
        owner.finish(sharedData);
        // Returning true tells onServiceConnected to skip the countdown, since the request has
        // already ended.
        return true;
        // モード2の場合
      } else if (mode == 2) {
        // 取得できた値をmergedDataに上書きする
        if (!TextUtils.isEmpty(sharedData.getSharedIdTokenV1())) {
          // Later non-empty values overwrite earlier ones. If app A returns V1 "a" with an empty
          // snonce and app B returns snonce "s", the merge holds both "a" and "s".
          mergedData.setSharedIdTokenV1(sharedData.getSharedIdTokenV1());
        }
        if (!TextUtils.isEmpty(sharedData.getSnonce())) {
          mergedData.setSnonce(sharedData.getSnonce());
        }
        if (!TextUtils.isEmpty(sharedData.getSharedIdTokenV2())) {
          mergedData.setSharedIdTokenV2(sharedData.getSharedIdTokenV2());
        }
        if (!TextUtils.isEmpty(sharedData.getFidoLogList())) {
          mergedData.setFidoLogList(sharedData.getFidoLogList());
        }
        // 保持した値を配送前に確認
        if (TextUtils.isEmpty(mergedData.getSharedIdTokenV1())
            || TextUtils.isEmpty(mergedData.getSnonce())
            || TextUtils.isEmpty(mergedData.getSharedIdTokenV2())
            || TextUtils.isEmpty(mergedData.getFidoLogList())) {
          // An incomplete merge returns false, so the caller counts down and the next connection
          // may complete it.
          return false;
        } else {
          owner.finish(mergedData);
          return true;
        }
      }

      // それ以外のモードでは配送しない
      return false;
    }
  }
}
