/*
 * Android SDK-level constraint for a display condition: an optional inclusive min and max plus an
 * optional allow-list. It is Parcelable so it can travel inside UpdateInfo.
 */
package jp.co.weltalin.android.forceupdate.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Objects;

public class Os implements Parcelable{
    private final Integer min;
    private final Integer max;
    private final List<Integer> versionList;

    public Os(Integer min, Integer max, List<Integer> versionList) {
        this.min = min;
        this.max = max;
        this.versionList = versionList;
    }

    /**
     * Null fields are skipped, and every set constraint must hold. With min 21 and no max or list,
     * SDK 21 and 34 match but 19 does not. With only the list [28, 29], only 28 and 29 match.
     */
    public boolean matches(int sdkVersion) {
        // 下限チェック
        if(min != null && sdkVersion < min) {
            return false;
        }
        // 上限チェック
        if(max != null && sdkVersion > max) {
            return false;
        }
        // リスト確認
        if(versionList != null && !versionList.contains(sdkVersion)) {
            return false;
        }
        // 上記をクリアしていればバージョン一致
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Os os = (Os) o;
        // Lists compare element by element in order, so the same values in a different order are
        // unequal.
        return Objects.equals(min, os.min) &&
                Objects.equals(max, os.max) &&
                Objects.equals(versionList, os.versionList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(min, max, versionList);
    }

    @Override
    public String toString() {
        return "Os{" +
                "min=" + min +
                ", max=" + max +
                ", versionList=" + versionList +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each Integer so a null bound reads back null. writeList writes the list
        // or a null marker, and the constructor reads all three back in this order.
        dest.writeValue(this.min);
        dest.writeValue(this.max);
        dest.writeList(this.versionList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are read in write order. After reading, versionList is null if it was written as null.
     */
    protected Os(Parcel in) {
        this.min = (Integer) in.readValue(Integer.class.getClassLoader());
        this.max = (Integer) in.readValue(Integer.class.getClassLoader());
        this.versionList = in.readArrayList(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<Os> CREATOR = new Parcelable.Creator<Os>() {
        @Override
        public Os createFromParcel(Parcel source) {
            return new Os(source);
        }

        @Override
        public Os[] newArray(int size) {
            return new Os[size];
        }
    };
}
