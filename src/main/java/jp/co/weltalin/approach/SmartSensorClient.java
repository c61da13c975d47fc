/*
 * Reaches an optional analytics SDK only through reflection, so the library runs whether or not
 * those classes are present. The constructor loads three classes in turn and caches an instance
 * and the methods it needs from each. A missing class or method stops the chain there and leaves
 * the remaining fields null. sendEventBeacon drops repeated events, checks that the SDK has
 * started, and sends the parameters as an event beacon. When no cookie exists yet, it waits three
 * seconds before sending. Each reflective call is guarded by null checks on these cached fields.
 */
package jp.co.weltalin.approach;

import android.content.Context;
import android.os.Handler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import jp.co.weltalin.approach.data.ApproachLogInfo;

public class SmartSensorClient {
    private Class<?> sensorClass = null;
    private Class<?> beaconerClass = null;
    private Class<?> pvRequestClass = null;

    private Object sensorInstance = null;
    private Object beaconer = null;
    private Object pvRequestInstance = null;

    private Method isStartedMethod = null;
    private Method doEventBeaconMethod = null;
    private Method pvRequestMethod = null;
    private Method getBcookieMethod = null;

    private Context context = null;
    private ClassLoader classLoader = null;

    /**
     * Type and dlid of the last event that passed the duplicate check. They start empty, so the
     * first event of a checked type always passes.
     */
    private String lastDlid = "";
    private String lastType = "";

    public SmartSensorClient(Context context) {
        this.context = context;
        classLoader = context.getClassLoader();

        try {
            sensorClass = classLoader.loadClass(
                    "jp.co.weltalin.android.yssens.YSmartSensor");
            if (sensorClass == null) {
                return;
            }
            Method getInstanceMethod = sensorClass.getMethod("getInstance");
            // getInstance is static, so it is invoked with a null receiver.
            sensorInstance = getInstanceMethod.invoke(null);
            isStartedMethod = sensorClass.getMethod("isStarted");

            beaconerClass = classLoader.loadClass(
                    "jp.co.weltalin.android.yssens.YSSensBeaconer");
            if (beaconerClass == null) {
                return;
            }
            // The constructor must take exactly (Context, String, String), or
            // NoSuchMethodException ends setup here.
            Constructor<?> beaconerConstructor = beaconerClass.getConstructor(Context.class, String.class, String.class);

            beaconer = beaconerConstructor.newInstance(this.context, "", "YOUR_BEACON_APP_ID");
            doEventBeaconMethod = beaconerClass.getMethod("doEventBeacon", String.class,
                    HashMap.class);

            pvRequestClass = classLoader.loadClass(
                    "jp.co.weltalin.android.yssens.YSSensPvRequest");
            if (pvRequestClass == null) {
                return;
            }
            Constructor<?> pvRequestConstructor = pvRequestClass.getConstructor(Context.class);
            pvRequestInstance = pvRequestConstructor.newInstance(this.context);
            pvRequestMethod = pvRequestClass.getMethod("pvRequest", String.class, String.class);
            getBcookieMethod = pvRequestClass.getMethod("getBcookie");
        } catch (InvocationTargetException e) {
            ApproachLogger.debug("ApproachSmartSensor",
                    "Invocation error.(constructor)");
        } catch (IllegalAccessException e) {
            ApproachLogger.debug("ApproachSmartSensor",
                    "Illegal access error.(constructor)");
        } catch (InstantiationException e) {
            ApproachLogger.debug("ApproachSmartSensor",
                    "No such class: YSSensBeaconer");
        } catch (NoSuchMethodException e) {
            ApproachLogger.debug("ApproachSmartSensor",
                    "Not such method: doEventBeacon");
        } catch (ClassNotFoundException e) {
            ApproachLogger.debug("ApproachSmartSensor",
                    "Smart Sensor SDK class not exists.");
        }
    }

    /**
     * Send logs by Smart sensor.
     *
     * @param params The event parameters.
     */
    public void sendEventBeacon(final HashMap<String, String> params) {
        try {
            if (params != null) {
                // ap_type must be present: type.equals runs below before any null check.
                String type = params.get("ap_type");
                // Custom and App Links events skip the duplicate check and are sent every time.
                // The comparison is against the ordinal as a string; for example, ordinal 2
                // matches "2".
                if (type.equals(String.valueOf(ApproachLogInfo.AP_TYPES.CUSTOM.ordinal())) == false &&
                        type.equals(String.valueOf(ApproachLogInfo.AP_TYPES.APP_LINKS.ordinal())) == false) {
                    String dlid = params.get("ap_dlid");
                    if (type != null && dlid != null) {
                        // Drops an event whose type and dlid equal the previous accepted pair. For
                        // example, A then A sends once, while A, B, A sends all three. The pair is
                        // recorded before the started check, so an event rejected below still
                        // blocks its repeat.
                        if ((lastType != null && lastDlid != null)
                                && (type.equals(lastType) && dlid.equals(lastDlid))) {
                            // Ignore duplicate logs.
                            return;
                        } else {
                            lastType = type;
                            lastDlid = dlid;
                        }
                    }
                }
            }

            // 送信前に sdk の状態チェック
            if (sensorInstance != null && isStartedMethod != null) {
                boolean isStarted = (Boolean) isStartedMethod.invoke(sensorInstance);
                if (!isStarted) {
                    ApproachLogger.debug("ApproachSmartSensor",
                            "Smart Sensor has not yet started.");
                    return;
                }
            }

            // Without the page-view objects nothing is sent, even when the beaconer exists.
            if (pvRequestInstance != null && pvRequestMethod != null && getBcookieMethod != null) {
                Object cookie = getBcookieMethod.invoke(pvRequestInstance);
                // No cookie yet: a page-view request goes out first, and the beacon is posted 3000
                // ms later. new Handler() binds to the calling thread's Looper, so this path needs
                // a thread that has one.
                if (cookie == null) {
                    pvRequestMethod.invoke(pvRequestInstance,
                            new String("YOUR_BEACON_APP_ID"),
                            new String(""));
                    new Handler().postDelayed(new Runnable() {
                        @SuppressWarnings("unchecked")
                        public void run() {
                            try {
                                if (beaconer != null && doEventBeaconMethod != null) {
                                    // The beacon receives its own copy of params, and the method
                                    // was resolved for a HashMap argument.
                                    doEventBeaconMethod.invoke(beaconer, new String("deeplink"),
                                            new HashMap<>(params));
                                }
                            } catch (InvocationTargetException e) {
                                ApproachLogger.debug(
                                        "ApproachSmartSensor",
                                        "Invocation error.(sendEventBeacon)");
                            } catch (IllegalAccessException e) {
                                ApproachLogger.debug(
                                        "ApproachSmartSensor",
                                        "Illegal access error.(sendEventBeacon)");
                            }
                        }
                    }, 3000);
                } else if (beaconer != null && doEventBeaconMethod != null) {
                    // A cookie already exists, so the beacon is sent at once.
                    doEventBeaconMethod.invoke(beaconer, new String("deeplink"),
                            new HashMap<>(params));
                }
            }

        } catch (InvocationTargetException e) {
            ApproachLogger.debug("ApproachSmartSensor",
                    "Invocation error.(sendEventBeacon)");
        } catch (IllegalAccessException e) {
            ApproachLogger.debug("ApproachSmartSensor",
                    "Illegal access error.(sendEventBeacon)");
        }
    }
}
