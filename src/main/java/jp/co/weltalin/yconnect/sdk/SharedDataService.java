/*
 * Exposes this app's shared login data, held in TokenStorage, to other apps through a
 * SharedDataInterface binder returned from onBind. A read builds a SharedData from the stored
 * values. A save writes back only the non-empty fields, and a delete clears the stored shared ID
 * tokens.
 */
package jp.co.weltalin.yconnect.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import jp.co.weltalin.yconnect.secret.TokenStorage;

/**
 * 同じ署名のアプリに、このアプリの共有ログインデータを読み書き・削除させるサービス
 */
public class SharedDataService extends Service {

    private final SharedDataInterface.Stub binder = new SharedDataInterface.Stub() {
        @Override
        public SharedData getSharedData() {
            Context context = getApplicationContext();
            TokenStorage store = TokenStorage.getInstance();
            String sharedIdTokenV2 = store.getSharedIdTokenV2(context);
            // Without a v2 token nothing is returned, even if a v1 token or an snonce is stored.
            if (TextUtils.isEmpty(sharedIdTokenV2)) {
                return null;
            }
            // A missing FIDO log becomes an empty string, the same default the two-argument
            // SharedData constructor uses.
            return new SharedData(store.getSharedIdTokenV1(context), store.getSnonce(context), sharedIdTokenV2,
                    store.getFidoLogList(context) == null ? "" : store.getFidoLogList(context).toString());
        }

        @Override
        public void saveSharedData(SharedData sharedData) {
            if (sharedData == null) {
                return;
            }
            Context context = getApplicationContext();
            TokenStorage store = TokenStorage.getInstance();
            // Empty or null fields are skipped, so a partial SharedData never erases values
            // already stored.
            if (!TextUtils.isEmpty(sharedData.getSnonce())) {
                store.saveSnonce(context, sharedData.getSnonce());
            }
            if (!TextUtils.isEmpty(sharedData.getSharedIdTokenV1())) {
                store.saveV1SharedIdToken(context, sharedData.getSharedIdTokenV1());
            }
            if (!TextUtils.isEmpty(sharedData.getSharedIdTokenV2())) {
                store.saveV2SharedIdToken(context, sharedData.getSharedIdTokenV2());
            }
        }

        @Override
        public void deleteSharedData() {
            Context context = getApplicationContext();
            // Only the v1 and v2 tokens are cleared; the snonce and the FIDO log stay in storage.
            TokenStorage.getInstance().clearSharedIdTokenV1(context);
            TokenStorage.getInstance().clearSharedIdTokenV2(context);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
