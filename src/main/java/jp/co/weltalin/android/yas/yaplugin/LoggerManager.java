/*
 * Reads the settings file and turns its logging ids into Logger instances. The registry of loggers
 * and the screen name map are static and shared by every instance, and each is filled only while
 * no loggers are registered yet, so the first manager whose settings produce loggers sets them.
 * The constructor also sets the external organization flag and a user id that persists across
 * launches in shared preferences. LaunchTracker and ScreenNameLogger read the shared maps through
 * the static getters.
 */
package jp.co.weltalin.android.yas.yaplugin;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loggerクラスを管理するマネージャークラス。
 *
 */
class LoggerManager {
    /**
     * Maps an activity class name to the screen name to send; a null value means the class name
     * itself is sent.
     */
    private static Map<String, String> screenNameMap = new HashMap<>();
    /**
     * Each entry pairs a logger with its auto logging config, which can be null.
     */
    private static Map<Logger, AutoLoggingConfig> loggers = new HashMap<>();
    private static final Object loggersLock = new Object();
    private static final Object screenNameLock = new Object();

    /**
     * Held weakly. Once the application is collected, getContext returns null and new Loggers get
     * a null context.
     */
    private WeakReference<Application> application = null;
    private Logger defaultLogger = null;
    private Map<String, LoggingId> loggingIds = new HashMap<>();

    LoggerManager(final Application application) {
        if (application == null) {
            ErrorLogger.logWarning("Applicationクラスがnullです。正常なログが送信できません。");
        }

        this.application = new WeakReference<>(application);

        try {
            if (getContext() == null) {
                // This return exits the constructor, so in that case the user id below is never
                // loaded or created.
                return;
            }

            JSONObject settings =
                    JsonFileStore.readConfigJson(getContext(), "yahoo-analytics.json");

            if (settings != null) {
                if (settings.has("loggingids")) {
                    JSONArray loggingIds = settings.getJSONArray("loggingids");

                    for (int i = 0; i < loggingIds.length(); i++) {
                        LoggingId loggingid =
                                LoggingIdParser.parseLoggingId(loggingIds.getJSONObject(i));
                        // If an id appears twice in the file, the later entry replaces the earlier
                        // one.
                        this.loggingIds.put(loggingid.getLoggingId(), loggingid);
                    }
                }

                if (settings.has("external_organization")) {
                    DeviceInfo.setExternalOrganization(
                            settings.getBoolean("external_organization"));
                } else {
                    // A settings file without the key resets the shared flag to false, even if an
                    // earlier instance set it true.
                    DeviceInfo.setExternalOrganization(false);
                }

                synchronized (screenNameLock) {
                    // Screen names load only while the registry is still empty, so later instances
                    // do not add to the map.
                    if (loggers.size() == 0) {
                        if (settings.has("screen_name")) {
                            JSONArray screenNames = settings.getJSONArray("screen_name");
                            for (int i = 0; i < screenNames.length(); i++) {
                                JSONObject json = screenNames.getJSONObject(i);
                                screenNameMap.putAll(LoggingIdParser.toStringMap(json));
                            }
                        }
                    }
                }
            }

            synchronized (loggersLock) {
                if (loggers.size() == 0) {
                    for (Map.Entry<String, LoggingId> loggingid : this.loggingIds.entrySet()) {
                        // Each key comes from loggingIds, so getLogger builds a token-bearing
                        // Logger here, never the default one.
                        loggers.put(getLogger(loggingid.getKey()),
                                loggingid.getValue().getAutoLogging());
                    }
                }
            }
        } catch (IOException e) {
            // A parse failure for any entry stops the remaining setup. Loggers are not registered,
            // but the user id step below still runs.
            ErrorLogger.logError("設定ファイルが読み込めません。設定ファイルが正しいファイル名で配置されているか確認してください。");
            ErrorLogger.logError(e);
        } catch (JSONException e) {
            ErrorLogger.logError("設定ファイルのJSONフォーマットが正しくありません。" +
                    "設定ファイルが正しいJSONで記述されているかを確認してください。");
            ErrorLogger.logError(e);
        }

        // The id is stored under "aui" the first time and reused afterwards, so it stays the same
        // across launches until the app data is cleared.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        String userId = sharedPref.getString("aui", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            SharedPreferences.Editor edit = sharedPref.edit();
            edit.putString("aui", userId);
            edit.apply();
        }
        DeviceInfo.setUserId(userId);
    }

    /**
     * An empty registry gives a new empty map. A non-empty one gives the live shared map, which
     * callers iterate outside the lock.
     */
    static Map<Logger, AutoLoggingConfig> getLoggers() {
        synchronized (loggersLock) {
            if (loggers.size() == 0) {
                return new HashMap<>();
            }
            return loggers;
        }
    }

    /**
     * Same rule as getLoggers: a new empty map when nothing is loaded, otherwise the live shared
     * map.
     */
    static Map<String, String> getScreenNameMap() {
        synchronized (screenNameLock) {
            if (screenNameMap.size() == 0) {
                return new HashMap<>();
            }
            return screenNameMap;
        }
    }

    /**
     *
     * @param loggingId トラッキングID(未指定の場合はnullまたは空文字を代入)
     */
    synchronized Logger getLogger(String loggingId) {
        // A null, empty or unknown id, or a file with no ids, falls back to a single default
        // Logger per manager. It is built once, and the error is logged only at that time. For
        // example, getLogger("x") with no "x" in the file returns that default logger.
        if (loggingId == null
                || "".equals(loggingId)
                || loggingIds.isEmpty()
                || !loggingIds.containsKey(loggingId)) {
            if (defaultLogger == null) {
                ErrorLogger.logError("トラッキングIDが不正です。正常なログが送信できません。");
                defaultLogger = new Logger(getContext());
            }
            return defaultLogger;
        }

        // A known id always gets a new Logger carrying its token, so repeated calls do not share
        // an instance.
        return new Logger(loggingIds.get(loggingId).getToken(), loggingId, getContext());

    }

    /**
     * Returns null when the application was null at construction or has since been collected.
     */
    private Context getContext() {
        if (application == null) {
            return null;
        }
        Application app = application.get();
        return app == null ? null : app.getApplicationContext();
    }
}
