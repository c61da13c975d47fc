/*
 * Holds a fixed list of ids; isExcluded checks a long against it by value, autoboxing it to Long
 * for the lookup.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import java.util.Arrays;
import java.util.List;

public class ExcludedIds {

    private static final List<Long> excludedIds = Arrays.asList(
            2078297353L, 2078297356L, 2078297369L, 2080375481L, 2080375479L, 2078297360L, 2078297362L);

    public static boolean isExcluded(long bestAnswerId) {
        return excludedIds.contains(bestAnswerId);
    }
}
