/*
 * Holds log fields in a string map, and copyValidEntries builds the subset that passes validation:
 * it drops null keys and keys over eight characters, and it drops empty values except for the two
 * optional fields, which fall back to "0".
 */
package jp.co.weltalin.approach.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 計測データを保持するクラス。
 * 各種妥当性チェックも行う。（8文字制限、デフォルト値設定等）
 */
public class ApproachLogInfo extends HashMap<String, String> {
    /**
     * Returns a new map and leaves this one unchanged. Example: {ap_ver:"2", ap_dlid:"",
     * ap_dfrd:null} gives {ap_ver:"2", ap_dfrd:"0"}.
     */
    public HashMap<String, String> copyValidEntries() {
        HashMap<String, String> result = new HashMap<>();

        for (Map.Entry<String, String> entry : this.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // 「key は valid」「 value は valid ではないがオプショナルなので規定値」
            // 「key, valueどちらもvalid」の場合に妥当とする
            if (key == null || key.length() > 8) {
                continue;
            }
            if (value == null || value.length() == 0) {
                switch (key) {
                    case "ap_login":
                    case "ap_dfrd":
                        value = "0";
                        break;
                    default:
                        continue;
                }
            }
            result.put(key, value);
        }
        return result;
    }


    /**
     * AP_TYPES
     * アプローチタイプ
     */
    public enum AP_TYPES {SRC, DEST, CUSTOM, SRC_HIST, DEST_HIST, APP_LINKS}

    public enum AP_LOGIN {DISABLE, ENABLE}

}
