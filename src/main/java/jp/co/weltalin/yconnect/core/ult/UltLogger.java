/*
 * Sends measurement events through whichever of two optional analytics libraries the app contains.
 * The libraries are found by reflection through the context's class loader, so this class has no
 * compile-time dependency on them. The constructor tries the custom log classes first and stops
 * once all of them are set up; otherwise it goes on to the sensor beacon classes. sendEvent builds
 * a fixed parameter map, and dispatch sends it through the custom logger if its instance was
 * obtained, or through the beacon otherwise. Reflection failures are logged at debug level and
 * leave the related fields null, and the send methods check for that.
 */
package jp.co.weltalin.yconnect.core.ult;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import jp.co.weltalin.yconnect.signature.AppLogger;
import jp.co.weltalin.yconnect.sso.util.DeviceTypeChecker;

public class UltLogger {
    private static final String logTag = "c";

    private String clientId;
    private String deviceType;

    /**
     * Set by the constructor when the custom log classes load, and null otherwise; customLogger
     * alone decides which path dispatch takes.
     */
    private Object customLogger = null;
    private Method customLoggerIsStarted = null;
    private Object customLogSender = null;
    private Method logEventMethod = null;

    /**
     * Set only when the custom log setup threw before finishing.
     */
    private Object smartSensor = null;
    private Method smartSensorIsStarted = null;
    private Object sensBeaconer = null;
    private Method doEventBeaconMethod = null;

    public UltLogger(Context context, String clientId) {
        this.clientId = clientId;
        // Fixed at construction and sent as opttype with every event.
        this.deviceType = DeviceTypeChecker.isTablet(context) ? "tablet" : "smartphone";

        ClassLoader classLoader = context.getClassLoader();

        try {
            // CustomLog
            Class customLoggerClass = classLoader.loadClass("jp.co.weltalin.android.customlog.CustomLogger");
            if (customLoggerClass == null) {
                return;
            }
            // getInstance is invoked as a static method, hence the null receiver.
            Method getInstance = customLoggerClass.getMethod("getInstance");
            customLogger = getInstance.invoke(null);
            customLoggerIsStarted = customLoggerClass.getMethod("isStarted");

            Class sendClass = classLoader.loadClass("jp.co.weltalin.android.customlog.CustomLogSender");
            if (sendClass == null) {
                return;
            }
            Constructor constructor = sendClass.getConstructor(Context.class, String.class, String.class);
            customLogSender = constructor.newInstance(context, "", "YOUR_ULT_SPACE_ID");
            // logEvent must take exactly (String, HashMap); any other signature ends in
            // NoSuchMethodException.
            logEventMethod = sendClass.getMethod("logEvent", String.class, HashMap.class);
            // CustomLog が使える場合は Sens Beacon を初期化しない
            return;
        } catch (InvocationTargetException e) {
            // Any failure in the custom log block falls through to the beacon setup below, and
            // fields already assigned keep their values. So customLogger can be set while
            // logEventMethod is null, in which case dispatch still picks sendCustomLog and nothing
            // is sent.
            AppLogger.debug(logTag, "Invocation error.(constructor)");
        } catch (IllegalAccessException | InstantiationException e) {
            AppLogger.debug(logTag, "Illegal access error.(constructor)");
        } catch(NoSuchMethodException e) {
            AppLogger.debug(logTag, "Not such method: logEvent");
        } catch (ClassNotFoundException e) {
            AppLogger.debug(logTag, "CustomLogger SDK class not exists.");
        }

        // Reached only when the custom log setup threw.
        try {
            // Sens Beacon
            Class smartSensorClass = classLoader.loadClass("jp.co.weltalin.android.yssens.YSmartSensor");
            if (smartSensorClass == null) {
                return;
            }
            Method getInstance = smartSensorClass.getMethod("getInstance");
            smartSensor = getInstance.invoke(null);
            smartSensorIsStarted = smartSensorClass.getMethod("isStarted");

            Class beaconClass = classLoader.loadClass("jp.co.weltalin.android.yssens.YSSensBeaconer");
            if (beaconClass == null) {
                return;
            }
            Constructor constructor = beaconClass.getConstructor(Context.class, String.class, String.class);
            sensBeaconer = constructor.newInstance(context, "", "YOUR_ULT_SPACE_ID");
            // doEventBeacon must take exactly (String, HashMap).
            doEventBeaconMethod = beaconClass.getMethod("doEventBeacon", String.class, HashMap.class);
        } catch (InvocationTargetException e) {
            AppLogger.debug(logTag, "Invocation error.(constructor)");
        } catch (IllegalAccessException | InstantiationException e) {
            AppLogger.debug(logTag, "Illegal access error.(constructor)");
        } catch(NoSuchMethodException e) {
            AppLogger.debug(logTag, "Not such method: doEventBeacon");
        } catch(ClassNotFoundException e) {
            AppLogger.debug(logTag, "Smart Sensor SDK class not exists.");
        }
    }
    
    /**
     * 計測タグ送信
     */
    private void sendCustomLog(HashMap<String, String> params) {
        try {
            // If the isStarted method was not found, the started check is skipped; a false result
            // drops the event. customLogger is not null-checked here, because dispatch calls this
            // method only when customLogger is set.
            if (customLoggerIsStarted != null && !(boolean) customLoggerIsStarted.invoke(customLogger)) {
                AppLogger.debug(logTag, "CustomLogger has not yet started.");
                return;
            }
            if (logEventMethod != null) {
                // Events are logged under the fixed name "yconnect".
                logEventMethod.invoke(customLogSender, "yconnect", params);
            }
        } catch (IllegalAccessException e) {
            AppLogger.debug(logTag, "Invocation error.(sendEvent)");
        } catch(InvocationTargetException e) {
            AppLogger.debug(logTag, "Illegal access error.(sendEvent)");
        }
    }

    /**
     * Sends YApp-SDK's Event Data
     */
    private void sendSensBeacon(HashMap<String, String> params) {
        try {
            // Each reflected member is null-checked because the beacon setup may have stopped
            // partway or never run.
            if (smartSensor != null && smartSensorIsStarted != null && !(boolean) smartSensorIsStarted.invoke(smartSensor)) {
                AppLogger.debug(logTag, "Smart Sensor has not yet started.");
                return;
            }
            if (sensBeaconer != null && doEventBeaconMethod != null) {
                doEventBeaconMethod.invoke(sensBeaconer, "yconnect", params);
            }
        } catch (InvocationTargetException e) {
            AppLogger.debug(logTag, "Invocation error.(sendEventBeacon)");
        } catch(IllegalAccessException e) {
            AppLogger.debug(logTag, "Illegal access error.(sendEventBeacon)");
        }
    }

    /**
     * OIDC用のULT計測用イベント送信
     */
    public void sendEvent(String act, String doneStat) {
        // A new map is built on every call; clientId may be null, since HashMap accepts null
        // values.
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "yconnect_sdk");
        params.put("sdk_ver", "6.5.8");
        params.put("opttype", deviceType);
        params.put("id_cid", clientId);
        params.put("id_act", act);
        params.put("id_stat", doneStat);
        dispatch(params);
    }

    private void dispatch(HashMap<String, String> params) {
        // The choice depends only on customLogger being non-null, not on whether the sender was
        // set up.
        if (customLogger != null) {
            sendCustomLog(params);
        } else {
            sendSensBeacon(params);
        }
    }
}
