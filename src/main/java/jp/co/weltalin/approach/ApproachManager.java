/*
 * Entry point for apps: initialize builds the config and every component once, and setApproach
 * routes each received intent. An intent whose host matches the configured App Links domains is
 * logged as App Links. Otherwise, only JSON deep-link intents go on to the install-id manager, the
 * normal or history log, and the history recorder. getInstance and initialize share one path, so
 * whichever runs first decides the config.
 */
package jp.co.weltalin.approach;

import android.content.Context;
import android.content.Intent;

import java.util.Properties;

import org.json.JSONObject;

import jp.co.weltalin.approach.util.IntentUtil;

public final class ApproachManager {
    private static final ApproachManager instance = new ApproachManager();
    private ApproachLogDispatcher dispatcher;
    private ApproachWorker worker;
    private ApproachSetup initializer;
    private Context context = null;
    private ApproachConfig config = null;
    private ApproachLogSender sender = null;
    private InstallDeeplinkIdManager deeplinkIdManager = null;

    static {
        instance.getClass().getName();
    }

    private ApproachManager() {
    }

    public static ApproachManager getInstance(Context context) {
        return initialize(context, null);
    }

    /**
     * Private: Change history status to deeplink executed.
     */
    @Deprecated
    public boolean setHistory(Intent intent) {
        try {
            // Add an entry to Approach history with Intent
            JSONObject mdlJson = IntentUtil.parseMdlJson(intent);
            if (mdlJson != null) {
                // The recorder does all of its work in its constructor, so creating it is the
                // whole step.
                new ApproachHistoryRecorder(context, intent);
            }
        } catch (Exception e) {
            ApproachLogger.errorWithException("Approach", "Failed to set history!", e);
            return false;
        }
        return true;
    }

    @SuppressWarnings("ConstantConditions")
    public static ApproachManager initialize(final Context context, final Properties config) {
        if (context == null)
            throw new IllegalArgumentException("context cannot be null.");
        final Context applicationContext = context.getApplicationContext();
        // Only the first call initializes. For example, getInstance(ctx) followed by
        // initialize(ctx, props) keeps the config built from null properties, and props is
        // ignored.
        if (instance.context == null) {
            instance.context = applicationContext;
            instance.config = new ApproachConfig(config);

            instance.sender = ApproachComponents.createSmartSensorClient(applicationContext);
            instance.deeplinkIdManager = ApproachComponents.createDeeplinkIdManager(applicationContext);
            instance.dispatcher = ApproachComponents.createDispatcher(applicationContext);
            instance.worker = ApproachComponents.createWorker(applicationContext);
            // createInitializer calls createDispatcher again, which returns the same dispatcher
            // singleton assigned above.
            instance.initializer = ApproachComponents.createInitializer(applicationContext);
        }
        return instance;
    }

    /**
     * @param intent The received Intent.
     */
    public boolean setApproach(Intent intent) {
        boolean result = true;
        try {
            // The App Links check comes first and returns true without reading the JSON payload.
            if (IntentUtil.matchesHost(intent, config.getApplinksDomains())) {
                if (sender != null) {
                    sender.dispatchIntent(intent, true);
                }
                return true;
            }
            if (!IntentUtil.isJsonIntent(intent)) {
                return false;
            }
            if (deeplinkIdManager != null) {
                deeplinkIdManager.processIntent(intent);
            }
            if (sender != null) {
                sender.sendIntent(intent);
            }
            // result starts true and is ANDed with setHistory, so it turns false only when
            // recording history throws.
            result &= setHistory(intent);
        } catch (Exception e) {
            // An exception from any step returns false; steps that already ran, such as saving ids
            // or sending logs, are not undone.
            ApproachLogger.debug("Approach", "unexpected error on setApproach().");
            return false;
        }
        return result;
    }

    public static ApproachConfig getConfig() {
        return instance.config;
    }
}
