package jp.co.weltalin.android.forceupdate.log;

public class LoggerHolder {
    /**
     * Starts as NoOpLogger, so getLogger returns a usable logger before any setLogger call.
     */
    private static Logger2 logger = new NoOpLogger();

    public static void setLogger(Logger2 logger) {
        LoggerHolder.logger = logger;
    }

    public static Logger2 getLogger() {
        return logger;
    }
}
