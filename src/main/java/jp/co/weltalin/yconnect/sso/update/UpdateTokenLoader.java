/*
 * Runs TokenUpdater.performUpdate for the given accounts on a background thread through
 * AsyncTaskLoader. The Boolean result goes to whichever callbacks started the loader.
 */
package jp.co.weltalin.yconnect.sso.update;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.List;

import jp.co.weltalin.yconnect.signature.AppLogger;

/**
 * アカウントのトークンを最新のものに更新するLoaderです.
 */
public class UpdateTokenLoader extends AsyncTaskLoader<Boolean> {
    private static final String TAG = "a";
    private Context context;
    private List<String> yIds;

    public UpdateTokenLoader(Context context, List<String> yIds) {
        super(context);
        this.context = context;
        this.yIds = yIds;
    }

    @Override
    protected void onStartLoading() {
        // A load is forced every time loading starts, so a cached result is never reused and the
        // update runs again.
        forceLoad();
    }

    @Override
    public Boolean loadInBackground() {
        AppLogger.info(TAG, "Update to V2 token.");
        return TokenUpdater.performUpdate(context, yIds);
    }
}
