/*
 * Holds click beacon fields on top of ParamMap: fromJson copies every top-level key of a JSON
 * object string, and setLinkInfo stores the link fields.
 */
package jp.co.weltalin.android.yssens;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * ClickParams class
 *
 * @hide
 */
class ClickParams extends ParamMap {

    public static ClickParams fromJson(String json) {
        ClickParams param = new ClickParams();
        // Invalid JSON or a parse error yields an empty or partly filled instance, with the error
        // logged.
        try {
            if (SensLog.isValidJson(json)) {
                JSONObject jo = new JSONObject(json);
                Iterator i = jo.keys();
                while (i.hasNext()) {
                    String key = (String) i.next();
                    param.setValue(key, jo.get(key));
                }
            }
        } catch (Exception e) {
            SensLog.log(SensLog.describe(e));
        }
        return param;
    }

    /**
     * The third argument is stored under "_p", not "pos"; null arguments are skipped, and the
     * result is always true.
     */
    public boolean setLinkInfo(String sec, String slk, String pos) {
        if (sec != null) {
            putChecked("sec", sec);
        }
        if (slk != null) {
            putChecked("slk", slk);
        }
        if (pos != null) {
            putChecked("_p", pos);
        }
        return true;
    }
}
