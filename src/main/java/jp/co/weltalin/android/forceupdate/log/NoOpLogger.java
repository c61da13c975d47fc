/*
 * Logger that discards every message and exception. LoggerHolder uses it until another logger is
 * set.
 */
package jp.co.weltalin.android.forceupdate.log;

public class NoOpLogger implements Logger {
    @Override
    public void error(String message, Exception ex) {
        //NoOp
    }

    @Override
    public void info(String message) {
        //NoOp
    }

    @Override
    public void debug(String message) {
        //NoOp
    }
}
