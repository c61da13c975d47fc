/*
 * Holds one entry from the logging ids list: the id, its token and its auto logging config.
 */
package jp.co.weltalin.android.yas.yaplugin;

/**
 * トラッキングIDのデータモデルを表すクラス。
 *
 */
class LoggingId {
    private String loggingId;
    private String token;
    /**
     * Stays null when the entry had no auto_logging object; callers check for null before reading
     * it.
     */
    private AutoLoggingConfig autoLogging;

    void setLoggingId(String loggingId) {
        this.loggingId = loggingId;
    }

    String getLoggingId() {
        return this.loggingId;
    }

    String getToken() {
        return this.token;
    }

    @Override
    public String toString() {
        return "Loggingid{"
                + "loggingid='" + loggingId + '\''
                + ", token='" + token + '\''
                + ", autoLogging=" + autoLogging
                + '}';
    }

    AutoLoggingConfig getAutoLogging() {
        return autoLogging;
    }

    void setToken(String token) {
        this.token = token;
    }

    void setAutoLogging(AutoLoggingConfig autoLogging) {
        this.autoLogging = autoLogging;
    }
}
