/*
 * Stand-in for the OM SDK partner build (com.iab.omid.library.yahoocorpjp), which no registry
 * serves: only the members the ads SDK calls, written from its callers. Keeps whether measurement
 * was switched on for this process.
 */
package com.iab.omid.library.yahoocorpjp;

import android.content.Context;

public final class Omid {

    private static boolean active = false;

    private Omid() {
    }

    public static synchronized void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = true;
    }

    public static synchronized boolean isActive() {
        return active;
    }
}
