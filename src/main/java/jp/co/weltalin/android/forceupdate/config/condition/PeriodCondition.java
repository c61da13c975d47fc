/*
 * Holds an optional start and end time as epoch milliseconds, parsed from strings in the
 * yyyy-MM-dd'T'HH:mm:ss layout. fromJson treats an absent or null key as an open bound stored as
 * null. parseTime does the same for an empty string.
 */
package jp.co.weltalin.android.forceupdate.config.condition;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 期間による条件。
 */
public class PeriodCondition {

    /**
     * No time zone is set, so the text is read in the device's default zone. This one instance is
     * shared by every fromJson call.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    public final Long endDate;
    public final Long startDate;

    public PeriodCondition(String startDate, String endDate, SimpleDateFormat formatter) throws ParseException {
        this.endDate = parseTime(endDate, formatter);
        this.startDate = parseTime(startDate, formatter);
    }

    /**
     * @return formatterに合わせてTimestampを返す。timeがnullまたは空の場合はnull。frormatterに含まれない情報はデフォルトの値で初期化される。
     */
    public static Long parseTime(String time, SimpleDateFormat formatter) throws ParseException {
        // getTime gives milliseconds since the epoch. Text that does not fit the pattern throws
        // ParseException.
        return time != null && !time.isEmpty() ? formatter.parse(time).getTime() : null;
    }

    public static PeriodCondition fromJson(JSONObject json) throws ParseException, JSONException {
        if (json == null) {
            return null;
        }
        String startDate = json.isNull("startDate") ? null : json.getString("startDate");
        String endDate = json.isNull("endDate") ? null : json.getString("endDate");
        return new PeriodCondition(startDate, endDate, DATE_FORMAT);
    }
}
