/*
 * Stand-in for the SmartBeat crash reporter (com.smrtbeat), which no registry serves: only the
 * members the app calls, written from its callers. Nothing is sent anywhere; the session start,
 * breadcrumbs and handled exceptions go to the Android log only.
 */
package com.smrtbeat;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class SmartBeat {

    private static final String TAG = "SmartBeat";

    private static volatile boolean sessionStarted = false;

    private SmartBeat() {
    }

    public static void initAndStartSession(Application application, String apiKey, boolean enabled) {
        sessionStarted = enabled;
        Log.d(TAG, "session " + (enabled ? "started" : "disabled"));
    }

    public static void leaveBreadcrumbs(String breadcrumb) {
        if (sessionStarted) {
            Log.d(TAG, "breadcrumb: " + breadcrumb);
        }
    }

    public static void logHandledException(Context context, Throwable throwable) {
        if (sessionStarted) {
            Log.w(TAG, "handled exception", throwable);
        }
    }
}
