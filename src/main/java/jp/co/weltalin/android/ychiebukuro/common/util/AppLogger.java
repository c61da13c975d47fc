/*
 * Singleton around a logging SDK's logger factory that sends screen logs and action logs, both
 * carrying a map of numbered custom parameters. The map is a static field, so values set through
 * putParam go with every later send from any caller until clearParams empties it.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.weltalin.android.yas.yaplugin.Logger;
import jp.co.weltalin.android.yas.yaplugin.CustomParameters;
import jp.co.weltalin.android.yas.yaplugin.LoggerFactory;
import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;

public class AppLogger {

    private static AppLogger instance;

    private static LoggerFactory loggerFactory;
    private static String loggerKey = "YOUR_LOGGER_APP_KEY";
    private static Map<Integer, String> customParams = new HashMap<>();

    /**
     * Runs on the first getInstance call and stores the factory, built from the application
     * instance, in a static field.
     */
    private AppLogger() {
        loggerFactory = LoggerFactory.init(ChiebukuroApplication.getInstance());
    }

    public static void clearParams() {
        customParams.clear();
    }

    public static void putParam(Integer key, String value) {
        customParams.put(key, value);
    }

    public static synchronized AppLogger getInstance() {
        if (AppLogger.instance == null) {
            instance = new AppLogger();
        }
        return instance;
    }

    public void sendLog(String action) {
        if (instance == null) {
            return;
        }
        // Each send asks the factory for the logger under the same key and sets its screen name
        // before sending.
        Logger logger = loggerFactory.getLogger(loggerKey);
        logger.setScreenName(action);
        logger.send(buildCustomParams());
    }

    public void sendLog(String screenName, String posSection, String posName, String actionname, Integer actionmeasure) {
        if (instance == null) {
            return;
        }
        Logger logger = loggerFactory.getLogger(loggerKey);
        logger.setScreenName(screenName); // ログの種類：画面表示
        logger.sendAction(posSection, posName, actionname, actionmeasure, buildCustomParams()); // ログの種類：選択
    }

    /**
     * Copies the shared map into a new CustomParameters on each send; keys are unboxed to int, so
     * a null key put through putParam makes this throw.
     */
    private CustomParameters buildCustomParams() {
        CustomParameters.Builder builder = new CustomParameters.Builder();
        Iterator iter = customParams.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            builder.put(((int) entry.getKey()), (String) entry.getValue());
        }
        return builder.build();
    }
}
