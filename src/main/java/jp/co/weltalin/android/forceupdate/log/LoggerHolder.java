/*
 * Holds one process-wide Logger. It is a NoOpLogger until setLogger replaces it for every caller.
 */
package jp.co.weltalin.android.forceupdate.log;

public class LoggerHolder {
    private static Logger logger = new NoOpLogger();

    public static void setLogger(Logger logger) {
        LoggerHolder.logger = logger;
    }

    public static Logger getLogger() {
        return logger;
    }
}
