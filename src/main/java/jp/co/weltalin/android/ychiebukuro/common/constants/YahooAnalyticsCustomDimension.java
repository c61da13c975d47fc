/*
 * Maps launch sources to analytics custom-dimension index and value pairs; the notification
 * receivers pass both parts to AppLogger.putParam.
 */
package jp.co.weltalin.android.ychiebukuro.common.constants;

public class YahooAnalyticsCustomDimension {
    /**
     * Indexes run from 1 to 5 in declaration order. Each index pairs with the string value sent
     * for that launch source.
     */
    public enum LAUNCH {
        REMOTE_NOTIFICATION(1, "remoteNotification"),
        LOCAL_NOTIFICATION(2, "localNotification"),
        HOME(3, "home"),
        WEB2APP(4, "web2app"),
        APPROACH(5 , "approach");
        private final Integer index;
        private final String value;

        LAUNCH(Integer index, String value) {
            this.index = index;
            this.value = value;
        }

        public Integer getIndex() {
            return index;
        }

        public String getValue() {
            return value;
        }
    }
}
