/*
 * Settings for ForceUpdate: the package name whose update info is checked, the logger passed to
 * UpdateChecker, and a mode that ForceUpdate.isStrict reads.
 */
package jp.co.weltalin.android.forceupdate;

import jp.co.weltalin.android.forceupdate.log.Logger;

public class Configuration {

    enum Mode {
        NORMAL,
        STRICT
    }
    public final String packageName;

    private Logger logger;

    final Mode mode;

    public Logger getLogger() {
        return logger;
    }

    public Configuration(String packageName, Logger logger) {
        // Leaving out the mode gives NORMAL, so isStrict returns false.
        this(packageName, logger, Mode.NORMAL);
    }

    public Configuration(String packageName, Logger logger, Mode mode) {
        this.packageName = packageName;
        this.logger = logger;
        this.mode = mode;
    }
}
