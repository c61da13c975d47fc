/*
 * Stand-in for the I/O helper of an outside tools library that can't be had: only the member the
 * powerconnect service calls.
 */
package common.lib.base.tools.android.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /** Closes what is given, if anything, and drops an error from the close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do: the reader is done with
        }
    }
}
