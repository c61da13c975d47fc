/*
 * Keeps one static counter shared by all callers. Starting from 0, next() returns 1, 2, 3, 4, 0
 * and then repeats.
 */
package jp.co.weltalin.android.ychiebukuro.voice;

/**
 * 周期的にカウントアップするカウンター
 */
public class CycleCounter {
    private static int value = 0;

    public static int next() {
        value = (value + 1) % cycleLength();
        return current();
    }

    private static int current() {
        return value;
    }

    public static int cycleLength() {
        return 5;
    }
}
