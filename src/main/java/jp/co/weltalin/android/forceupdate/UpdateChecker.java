/*
 * Fetches and parses the update list on a new thread and picks the first entry that is displayable
 * for the installed version, the current time and an optional filter. Callbacks are delivered
 * through an executor that posts to the main thread by default. The logger lives in the static
 * LoggerHolder, so every instance shares it. The class also shows and dismisses the update dialog
 * under one fragment tag.
 */
package jp.co.weltalin.android.forceupdate;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;
import java.util.concurrent.Executor;

import jp.co.weltalin.android.forceupdate.cache.DataSource;
import jp.co.weltalin.android.forceupdate.cache.FetchAndConvert;
import jp.co.weltalin.android.forceupdate.cache.HttpDataSource;
import jp.co.weltalin.android.forceupdate.cache.UpdateInfoParser;
import jp.co.weltalin.android.forceupdate.dialog.UpdateDialogFragment;
import jp.co.weltalin.android.forceupdate.exception.ForceUpdateException;
import jp.co.weltalin.android.forceupdate.log.Logger;
import jp.co.weltalin.android.forceupdate.log.LoggerHolder;
import jp.co.weltalin.android.forceupdate.log.NoOpLogger;
import jp.co.weltalin.android.forceupdate.vo.AppVersionInfo;
import jp.co.weltalin.android.forceupdate.vo.UpdateInfo;

class UpdateChecker {
    private final FetchAndConvert<String, List<UpdateInfo>> cache;
    private AppVersionInfo versionChecker;
    /**
     * Static, so selection is serialized across all UpdateChecker instances, not just within one.
     */
    private static final Object LOCK = new Object();

    void setLogger(Logger logger) {
        // A null logger becomes a NoOpLogger, so the logger taken in checkUpdate is never null
        // when set through here.
        if(logger == null) {
            LoggerHolder.setLogger(new NoOpLogger());
        }else {
            LoggerHolder.setLogger(logger);
        }
    }

    void checkUpdate(UpdateCallback callback, UpdateInfo.UpdateFilter filter) {
        final Logger logger = LoggerHolder.getLogger();
        try {
            UpdateInfo latestInfo = fetchUpdate(filter);
            if(latestInfo != null) {
                notifySuccess(callback, latestInfo);
            }else {
                logger.info("該当するアップデートはありませんでした");
                // An empty or unmatched list is reported as an error with noMatch, not as a
                // success with null.
                notifyError(callback, ForceUpdateException.noMatch());
            }
        }catch (ForceUpdateException e) {
            logger.error("アップデート情報の確認に失敗しました", e);
            notifyError(callback, e);
        }catch (Exception e){
            logger.error("例外が発生しました", e);
            notifyError(callback, ForceUpdateException.unknown(e));
        }
    }

    private static class MainThreadExecutor implements Executor {
        /**
         * Posting to the main looper's Handler runs callbacks on the UI thread, in the order they
         * were posted.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }
    }

    UpdateInfo latestInfo;
    private Clock clock;
    private final Executor executor;

    static class SystemClock implements Clock{

        @Override
        public long now() {
            return System.currentTimeMillis();
        }
    }

    UpdateChecker(Context context, String packageName) {
        this(new HttpDataSource(context, packageName), context, new NoOpLogger());
    }

    private UpdateChecker(DataSource<String> ds, Context context, Logger logger) {
        // The update list is read from HttpDataSource and converted by UpdateInfoParser. The time
        // comes from the system clock, and callbacks go to the main thread.
        this(new FetchAndConvert<>(ds, new UpdateInfoParser()), new AppVersionInfo(context), logger, new SystemClock(), new MainThreadExecutor());
    }

    UpdateChecker(FetchAndConvert<String, List<UpdateInfo>> cacheIns, AppVersionInfo checker, Logger logger, Clock clock, Executor executor) {
        this.cache = cacheIns;
        this.versionChecker = checker;
        // This sets the shared static logger, so building a checker replaces whatever logger was
        // set before. ForceUpdate.init calls setLogger afterwards to apply its own.
        LoggerHolder.setLogger(logger);
        this.clock = clock;
        this.executor = executor;
    }

    void dismissDialog(FragmentManager fm) {
        // Uses the same tag string as showDialog. A fragment that is not showing its dialog is
        // left untouched.
        final Fragment fragment = fm.findFragmentByTag("jp.co.weltalin.android.forceupdate.ForceUpdate.dialog");
        if(fragment instanceof DialogFragment) {
            DialogFragment dialogFragment = (DialogFragment) fragment;
            Dialog dialog = dialogFragment.getDialog();
            if(dialog != null && dialog.isShowing()) {
                dialogFragment.dismiss();
            }
        }
    }

    List<UpdateInfo> loadUpdateInfos() throws ForceUpdateException {
        return this.cache.execute();
    }

    UpdateInfo selectUpdate(List<UpdateInfo> infos, UpdateInfo.UpdateFilter filter) {
        synchronized (LOCK) {
            for (UpdateInfo info : infos) {
                // The list order decides the winner: the first displayable entry is returned.
                // clock.now() is read again for each entry.
                if(info.isDisplayable(versionChecker, clock.now(), filter)){
                    return info;
                }
            }
        }
        return null;
    }

    UpdateInfo fetchUpdate(UpdateInfo.UpdateFilter filter) throws ForceUpdateException {
        // A version lookup error is thrown before any fetch, so no network read happens in that
        // case.
        if (versionChecker.hasError()) {
            throw versionChecker.getError();
        } else {
            // latestInfo is overwritten on every fetch, with null when nothing matches.
            return this.latestInfo = selectUpdate(loadUpdateInfos(), filter);
        }
    }

    void checkInBackground(final UpdateCallback callback, final UpdateInfo.UpdateFilter filter) {

        Runnable checkUpdate = new Runnable() {
            @Override
            public void run() {
                checkUpdate(callback, filter);
            }
        };

        // Each call starts its own thread, and nothing stops several checks from running at the
        // same time.
        new Thread(checkUpdate).start();
    }

    private void notifySuccess(final UpdateCallback callback, final UpdateInfo info) {
        // Only the callback runs through the executor; the fetch has already finished on the
        // background thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onUpdateFound(info);
            }
        });

    }

    private void notifyError(final UpdateCallback callback, final ForceUpdateException e) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(e);
            }
        });
    }

    void showDialog(FragmentManager fm, UpdateInfo info) {
        final UpdateDialogFragment fragment = UpdateDialogFragment.newInstance(info);
        fragment.show(fm, "jp.co.weltalin.android.forceupdate.ForceUpdate.dialog");
    }
}
