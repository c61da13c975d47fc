package jp.co.weltalin.android.forceupdate;

import jp.co.weltalin.android.forceupdate.log.Logger2;

public class Configuration {

    enum Mode {
        NORMAL,
        STRICT
    }
    public final String packageName;

    private Logger2 logger;

    final Mode mode;

    public Logger2 getLogger() {
        return logger;
    }

    /**
     * Defaults to NORMAL; isStrict() is true only for STRICT. A null logger is replaced with
     * NoOpLogger by UpdateChecker.setLogger.
     */
    public Configuration(String packageName, Logger2 logger) {
        this(packageName, logger, Mode.NORMAL);
    }

    public Configuration(String packageName, Logger2 logger, Mode mode) {
        this.packageName = packageName;
        this.logger = logger;
        this.mode = mode;
    }
}
