/*
 * Decides whether an update dialog applies to the current device, app version and time by
 * combining optional OS, app-version and date-period checks. fromJson turns a parsed UpdateConfig
 * into these value objects and leaves a part null when its section is absent. matches reads the
 * versions from an AppVersionInfo and compares the date it is given. The custom values,
 * displayCount and displayInterval are stored, compared and parceled, but matches does not consult
 * them.
 */
package jp.co.weltalin.android.forceupdate.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.Objects;

import jp.co.weltalin.android.forceupdate.config.UpdateConfig;
import jp.co.weltalin.android.forceupdate.exception.ForceUpdateException;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayCondition implements Parcelable{
    private final Os os;
    private final App app;
    private final Custom custom;
    private final Period period;
    private final Integer displayCount;
    private final Integer displayInterval;

    public DisplayCondition(Os os, App app, Custom custom, Period period, Integer displayCount, Integer displayInterval) {
        this.os = os;
        this.app = app;
        this.custom = custom;
        this.period = period;
        this.displayCount = displayCount;
        this.displayInterval = displayInterval;
    }

    /**
     * 表示条件に一致しているかどうか
     * @param versionInfo アプリのバージョン情報
     * @param date 判定日時
     * @return true: 表示条件に一致 / false: 表示条件に不一致
     */
    public boolean matches(AppVersionInfo versionInfo, long date) {
        // OSバージョン確認
        if(os != null && !os.matches(versionInfo.getSdkVersion())) {
            // A null part imposes no limit, and the first failing check returns false. If the
            // package lookup failed, the version code is -1, so any app check with a minimum of 0
            // or more rejects it.
            return false;
        }
        // アプリバージョン確認
        if(app != null && !app.matches(versionInfo.getVersionCode())) {
            return false;
        }
        // 期間を確認
        if(period != null && !period.contains(date)) {
            return false;
        }
        // 上記をクリアしていれば有効なダイアログ
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DisplayCondition that = (DisplayCondition) o;
        return Objects.equals(os, that.os) &&
                Objects.equals(app, that.app) &&
                Objects.equals(custom, that.custom) &&
                Objects.equals(period, that.period) &&
                Objects.equals(displayCount, that.displayCount) &&
                Objects.equals(displayInterval, that.displayInterval);
    }

    @Override
    public int hashCode() {
        return Objects.hash(os, app, custom, period, displayCount, displayInterval);
    }

    @Override
    public String toString() {
        return "DisplayCondition{" +
                "os=" + os +
                ", app=" + app +
                ", custom=" + custom +
                ", period=" + period +
                ", displayCount=" + displayCount +
                ", displayInterval=" + displayInterval +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records each object's class or a null marker, so null parts come back
        // null. The Parcel constructor reads os through displayInterval in this same order.
        dest.writeParcelable(this.os, flags);
        dest.writeParcelable(this.app, flags);
        dest.writeParcelable(this.custom, flags);
        dest.writeParcelable(this.period, flags);
        dest.writeValue(this.displayCount);
        dest.writeValue(this.displayInterval);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Package Scope
    static DisplayCondition fromJson(JSONObject json) throws ForceUpdateException{

        try {
            // A null config gives a null condition, and UpdateInfo.isDisplayable treats a null
            // condition as always displayable.
            UpdateConfig config = UpdateConfig.fromJson(json);
            if (config == null) {
                return null;
            }

            // Each section maps one to one onto a value object. For example, an app section with
            // min 5 and no max or list becomes new App(5, null, null), which only requires version
            // code 5 or higher.
            Os os = config.os == null ? null : new Os(config.os.min, config.os.max, config.os.list);
            App app = config.app == null ? null : new App(config.app.min, config.app.max, config.app.list);
            Custom custom = config.custom == null ? null : new Custom(config.custom.values);
            Period period = config.period == null ? null : new Period(config.period.startDate, config.period.endDate);

            return new DisplayCondition(os, app, custom, period, config.displayCount, config.displayInterval);

        } catch (ClassCastException | JSONException | ParseException je) {
            // ClassCastException, JSONException and ParseException are all rethrown as one format
            // error labeled "displayCondition", carrying the JSON text.
            throw ForceUpdateException.ofFormat("displayCondition", json.toString(), je);
        }
    }

    protected DisplayCondition(Parcel in) {
        this.os = in.readParcelable(Os.class.getClassLoader());
        this.app = in.readParcelable(App.class.getClassLoader());
        this.custom = in.readParcelable(Custom.class.getClassLoader());
        this.period = in.readParcelable(Period.class.getClassLoader());
        this.displayCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.displayInterval = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<DisplayCondition> CREATOR = new Parcelable.Creator<DisplayCondition>() {
        @Override
        public DisplayCondition createFromParcel(Parcel source) {
            return new DisplayCondition(source);
        }

        @Override
        public DisplayCondition[] newArray(int size) {
            return new DisplayCondition[size];
        }
    };
}
