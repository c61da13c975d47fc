/*
 * Gives the current wall-clock time as a Date, or as whole Unix seconds truncated by integer
 * division (1234567 ms gives 1234).
 */
package jp.co.weltalin.yconnect.signature;

import java.util.Date;

/**
 * 時刻に関するユーティリティ.
 */
public class TimeUtils {

    public static Date now() {
        return new Date();
    }

    public static long currentTimeSeconds() {
        return now().getTime() / 1000;
    }
}
