/*
 * Connects the loader manager to UpdateTokenLoader. It takes the account list from the Bundle key
 * "updateList" and hands the loader's Boolean result straight to the UpdateCallback.
 */
package jp.co.weltalin.yconnect.sso.update;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;

public class UpdateLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    private Context context;
    private UpdateCallback callback;

    public UpdateLoaderCallbacks(Context context, UpdateCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // args must be non-null and must carry the list under the same key that
        // UpdateToV2TokenActivity uses.
        ArrayList<String> yIds = args.getStringArrayList("updateList");
        return new UpdateTokenLoader(context, yIds);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        callback.onUpdateResult(data);
    }

    /**
     * Nothing is released here, because the callbacks keep no reference to the loader's data.
     */
    @Override
    public void onLoaderReset(Loader<Boolean> loader) {

    }
}
