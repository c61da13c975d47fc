/*
 * Holds one process-wide boolean that starts as false and is read and written through static
 * methods, so every caller shares the same value until the process ends.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

@SuppressWarnings("ALL")
public final class GlobalFlag {
    private GlobalFlag() {}

    private static boolean enabled = false;

    public static final boolean isEnabled() {
        return enabled;
    }

    public static final void setEnabled(final boolean enabled) {
        GlobalFlag.enabled = enabled;
    }
}
