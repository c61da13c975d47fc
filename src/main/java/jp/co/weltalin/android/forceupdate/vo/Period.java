/*
 * Date window with an optional start and end, used by DisplayCondition to limit when a dialog may
 * show. Both bounds are Longs compared directly with the given date, and they are carried through
 * a Parcel.
 */
package jp.co.weltalin.android.forceupdate.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class Period implements Parcelable{
    private final Long startDate;
    private final Long endDate;

    public Period(Long startDate, Long endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * 期間内かどうか
     * @param date 判定日時
     * @return true: 期間内 / false: 期間外
     */
    public boolean contains(long date) {
        // 開始日判定
        if (startDate != null && date < startDate) {
            // Both ends are inclusive, and a null end is open. With start 100 and end 200, dates
            // 100 and 200 are inside while 99 and 201 are outside; with only start 100, any date
            // from 100 on is inside.
            return false;
        }

        // 終了日判定
        if (endDate != null && date > endDate) {
            return false;
        }

        // 上記をクリアしていれば期間内
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Period period = (Period) o;
        return Objects.equals(startDate, period.startDate) &&
                Objects.equals(endDate, period.endDate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(startDate, endDate);
    }

    @Override
    public String toString() {
        return "Period{" +
                "startDate=" + startDate +
                ", endDate=" + endDate +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each Long so null bounds survive. The constructor reads start, then end.
        dest.writeValue(this.startDate);
        dest.writeValue(this.endDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected Period(Parcel in) {
        this.startDate = (Long) in.readValue(Long.class.getClassLoader());
        this.endDate = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Parcelable.Creator<Period> CREATOR = new Parcelable.Creator<Period>() {
        @Override
        public Period createFromParcel(Parcel source) {
            return new Period(source);
        }

        @Override
        public Period[] newArray(int size) {
            return new Period[size];
        }
    };
}
