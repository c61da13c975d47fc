/*
 * Stand-in for the formatting helper of an outside tools library that can't be had: only the
 * member the powerconnect service calls.
 */
package common.lib.base.tools.android.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AnalyticsHelper {

    /** A formatter for the pattern that does not depend on the device's language. */
    public static SimpleDateFormat getSimpleDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }
}
