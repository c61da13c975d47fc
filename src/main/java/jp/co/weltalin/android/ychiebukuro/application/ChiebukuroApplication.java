/*
 * Sets up process-wide services when the app process starts. attachBaseContext installs MultiDex
 * first. onCreate then installs the security provider, starts SmartBeat crash reporting and
 * installs a global RxJava error handler before bringing up measurement, the sensor, analytics,
 * login, the notification channel, cookies and forced update. The constructor stores the instance
 * in a static field, so other code reaches the shared ModelProvider through
 * getInstance().getModel().
 */
package jp.co.weltalin.android.ychiebukuro.application;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.smrtbeat.SmartBeat;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.util.Properties;

import jp.co.weltalin.android.ads.acookie.YJACookieLibrary;
import jp.co.weltalin.android.ads.MeasurementHelper;
import jp.co.weltalin.android.forceupdate.Configuration;
import jp.co.weltalin.android.forceupdate.ForceUpdate;
import jp.co.weltalin.android.ychiebukuro.common.constants.ServerUrls;
import jp.co.weltalin.android.ychiebukuro.common.util.NotificationChannelCreator;
import jp.co.weltalin.android.ychiebukuro.common.util.ProviderInstallUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.ychiebukuro.model.ModelProvider;
import jp.co.weltalin.android.ychiebukuro.network.LoginHelper;
import jp.co.weltalin.android.ychiebukuro.network.PowerConnectTask;
import jp.co.weltalin.android.ychiebukuro.network.exception.ApiException;
import jp.co.weltalin.android.yssens.YSmartSensor;

public class ChiebukuroApplication extends MultiDexApplication {

    /**
     * Assigned in the constructor, so it is null only before the framework has created the
     * application object.
     */
    private static ChiebukuroApplication instance;
    private final ModelProvider model = new ModelProvider();

    public ChiebukuroApplication() {
        instance = this;
    }

    public static ChiebukuroApplication getInstance() {
        return instance;
    }

    /**
     * Handles RxJava errors that have no subscriber left to receive them. An
     * UndeliverableException is first unwrapped to its cause, so a wrapped IOException is still
     * ignored; InterruptedException and ApiException are also dropped. Anything else is reported
     * to SmartBeat and then passed to the current thread's uncaught-exception handler, which
     * normally ends the process.
     */
    private void initRxErrorHandler() {
        RxJavaPlugins.setErrorHandler(throwable -> {
            if (throwable instanceof UndeliverableException) {
                throwable = throwable.getCause();
            }
            if (throwable instanceof IOException) {
                return; //ネットワークエラーは無視
            }
            if (throwable instanceof InterruptedException) {
                return; //InterruptedExceptionは無視
            }
            if (throwable instanceof ApiException) {
                return; //APIエラーは無視
            }
            SmartBeat.logHandledException(this, throwable);  //smartbeatに報告
            Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);  //UncaughtExceptionとして再スロー
        });

    }

    private void initCommonUtil() {
        ProviderInstallUtils.installProviderIfNeeded(getApplicationContext());
    }

    public ModelProvider getModel() {
        return model;
    }

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // Runs right after super.attachBaseContext and before onCreate, so the rest of startup can
        // load classes kept in secondary dex files.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first so the provider check happens before any of the network work started below.
        initCommonUtil();
        SmartBeat.initAndStartSession(this, "YOUR_SMARTBEAT_API_KEY", true);
        // Installed after SmartBeat is initialised because the handler reports to it.
        initRxErrorHandler();
        new PowerConnectTask(this).execute();
        MeasurementHelper.activate(getApplicationContext());
        YSmartSensor instance = YSmartSensor.getInstance();

        // The guard keeps a repeated onCreate in the same process from starting the sensor twice.
        // Batch parameters are set only when the start actually happens.
        if (!instance.isStarted()) {
            Properties properties = new Properties();
            properties.setProperty("CONFIG_KEY_APP_SPACEID", "YOUR_SPACE_ID");
            instance.start(this, properties);
            instance.setBatchParam("service", "ychiebukuro");
            instance.setBatchParam("opttype", "smartphone");
        }
        UserActionLogger.initAnalytics(this);
        new LoginHelper(this);
        new NotificationChannelCreator(this).createChannelIfNeeded();
        YJACookieLibrary.init(this,false);
        Configuration forceUpdateConfig = new Configuration(ServerUrls.forceUpdateUrl, null);
        // init must come before register, which relies on the configuration passed here.
        ForceUpdate.getInstance().init(this, forceUpdateConfig);
        ForceUpdate.getInstance().register(this);
    }
}
