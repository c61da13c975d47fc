/*
 * Process-wide entry point for the forced update check. init builds the UpdateChecker and must run
 * before register, check, isStrict or showDialog. check publishes a loading state, then the
 * checker's success or failure, through one LiveData. The registered lifecycle callbacks make
 * every new FragmentActivity observe that LiveData and show the update dialog on success.
 */
package jp.co.weltalin.android.forceupdate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import jp.co.weltalin.android.forceupdate.exception.ForceUpdateException;
import jp.co.weltalin.android.forceupdate.vo.Result;
import jp.co.weltalin.android.forceupdate.vo.UpdateInfo;

/**
 * 強制アップデート機能のインタフェースです。
 */
public class ForceUpdate {

    /**
     * Holder idiom: the singleton is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        private static final ForceUpdate instance = new ForceUpdate();
    }

    private final MutableLiveData<Result<UpdateInfo>> resultLiveData = new MutableLiveData<>();

    /**
     * このクラスのシングルトンインスタンスを返します。
     */
    public static ForceUpdate getInstance() {
        return Holder.instance;
    }

    public boolean isStrict() {
        // Reads the configuration stored by init, so it cannot be called before init.
        return configuration.mode == Configuration.Mode.STRICT;
    }

    private ForceUpdate() {}

    private UpdateChecker updateChecker;

    private Configuration configuration;

    public LiveData<Result<UpdateInfo>> getResult() {
        return resultLiveData;
    }

    /**
     * 設定情報を更新します。
     */
    public void init(Context context, Configuration configuration) {
        // Each init replaces the checker and configuration. Later checks and dialogs use the new
        // settings.
        this.updateChecker = new UpdateChecker(context, configuration.packageName);
        this.updateChecker.setLogger(configuration.getLogger());
        this.configuration = configuration;
    }

    /**
     * 強制アップデートを登録します。
     */
    public void register(Application application) {
        // Removing before adding keeps a repeated register from installing the same static
        // callbacks twice. The first check then starts right away with no filter.
        application.unregisterActivityLifecycleCallbacks(activityCallbacks);
        application.registerActivityLifecycleCallbacks(activityCallbacks);
        check(null);
    }

    /**
     * 強制アップデートをチェックします。
     */
    public void check(final UpdateInfo.UpdateFilter filter) {
        // setValue is synchronous and must run on the main thread. The background result arrives
        // later through postValue.
        resultLiveData.setValue(Result.loading());
        updateChecker.checkInBackground(new UpdateCallback() {
            @Override
            public void onUpdateFound(UpdateInfo latestInfo) {
                // postValue is used here even though the checker posts callbacks to the main
                // thread, so delivery does not depend on which thread calls in.
                resultLiveData.postValue(Result.success(latestInfo));
            }

            @Override
            public void onError(ForceUpdateException error) {
                resultLiveData.postValue(Result.failure(error));
            }
        }, filter);
    }

    /**
     * Static, so the same instance is passed to both unregister and register.
     */
    private static final Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof FragmentActivity) {
                final FragmentActivity fragmentActivity = ((FragmentActivity) activity);
                // The observer is bound to the activity's lifecycle and goes away when the
                // activity is destroyed. LiveData also sends the latest stored result to an
                // activity created after a success, so it shows the dialog too.
                ForceUpdate.getInstance().getResult().observe(fragmentActivity, new Observer<Result<UpdateInfo>>() {
                    @Override
                    public void onChanged(Result<UpdateInfo> result) {
                        // Loading and failure results show nothing. Only a success with a non-null
                        // value shows the dialog.
                        if (result != null && result.getState() == Result.State.SUCCESS && result.getValue() != null) {
                            ForceUpdate.getInstance().showDialog(fragmentActivity.getSupportFragmentManager(), result.getValue());
                        }
                    }
                });
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    void dismissDialog(FragmentManager fm) {
        updateChecker.dismissDialog(fm);
    }

    public void showDialog(FragmentManager fm, UpdateInfo info) {
        // Any dialog already showing under the shared tag is dismissed first, so repeated
        // successes do not stack dialogs.
        dismissDialog(fm);
        updateChecker.showDialog(fm, info);
    }
}
