/*
 * Combines the OS, app, custom and period conditions with display count and interval settings
 * parsed from one JSON object. fromJson reads each sub-object leniently, so an absent key yields a
 * null field, meaning that condition was not given. A present but malformed value still fails with
 * JSONException, ParseException or an unchecked number error.
 */
package jp.co.weltalin.android.forceupdate.config;

import java.text.ParseException;

import jp.co.weltalin.android.forceupdate.config.condition.AppCondition;
import jp.co.weltalin.android.forceupdate.config.condition.CustomCondition;
import jp.co.weltalin.android.forceupdate.config.condition.OsCondition;
import jp.co.weltalin.android.forceupdate.config.condition.PeriodCondition;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 複数のConditionからなるUpdateIfの設定
 */
public class UpdateConfig {
    public final OsCondition os;
    public final AppCondition app;
    public final CustomCondition custom;
    public final PeriodCondition period;
    public final Integer displayCount;
    public final Integer displayInterval;

    public UpdateConfig(
            OsCondition os,
            AppCondition app,
            CustomCondition custom,
            PeriodCondition period,
            Integer displayCount,
            Integer displayInterval) {
        this.os = os;
        this.app = app;
        this.custom = custom;
        this.period = period;
        this.displayCount = displayCount;
        this.displayInterval = displayInterval;
    }

    public static UpdateConfig fromJson(JSONObject json) throws ParseException, JSONException {
        if (json == null) {
            return null;
        }
        // optJSONObject returns null for a missing key, and OsCondition, AppCondition and
        // PeriodCondition.fromJson return null for null input. A JSON object holding only "os"
        // therefore sets os and leaves app and period null.
        OsCondition os = OsCondition.fromJson(JsonHelper.optJSONObject(json, "os"));
        AppCondition app = AppCondition.fromJson(JsonHelper.optJSONObject(json, "app"));
        CustomCondition custom = CustomCondition.fromJson(JsonHelper.optJSONObject(json, "custom"));
        PeriodCondition period = PeriodCondition.fromJson(JsonHelper.optJSONObject(json, "period"));

        // Both settings are plain JSON numbers, unlike the string-encoded numbers inside the
        // conditions. An absent key gives null.
        Integer displayCount = JsonHelper.optInteger(json, "displayCount");
        Integer displayInterval = JsonHelper.optInteger(json, "displayInterval");
        return new UpdateConfig(os, app, custom, period, displayCount, displayInterval);
    }
}
