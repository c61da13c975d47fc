/*
 * Version-code constraint that a build must meet: optional inclusive bounds and an optional
 * allow-list, checked in matches and carried as a Parcelable. A null field imposes no limit.
 */
package jp.co.weltalin.android.forceupdate.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Objects;

public class App implements Parcelable{
    private final Integer minVersion;
    private final Integer maxVersion;
    private final List<Integer> versionList;

    public App(Integer minVersion, Integer maxVersion, List<Integer> versionList) {
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
        this.versionList = versionList;
    }

    /**
     * Every set constraint must hold. With min 10, max 20 and list [12, 15], code 15 passes, 13
     * fails the list check and 21 fails the upper bound.
     */
    public boolean matches(int versionCode) {
        // 下限チェック
        if(minVersion != null && versionCode < minVersion) {
            return false;
        }
        // 上限チェック
        if(maxVersion != null && versionCode > maxVersion) {
            return false;
        }
        // リスト確認
        if(versionList != null && !versionList.contains(versionCode)) {
            return false;
        }
        // 上記をクリアしていればバージョン一致
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        App app = (App) o;
        // List equality depends on order, so [1, 2] and [2, 1] make unequal instances.
        return Objects.equals(minVersion, app.minVersion) &&
                Objects.equals(maxVersion, app.maxVersion) &&
                Objects.equals(versionList, app.versionList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(minVersion, maxVersion, versionList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "App{" +
                "min=" + minVersion +
                ", max=" + maxVersion +
                ", versionList=" + versionList +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each boxed Integer so that null bounds survive. The Parcel constructor
        // must read these three fields in this same order.
        dest.writeValue(this.minVersion);
        dest.writeValue(this.maxVersion);
        dest.writeList(this.versionList);
    }

    /**
     * Fields are read in the order writeToParcel writes them. After reading, versionList is null
     * if it was null when written.
     */
    protected App(Parcel in) {
        this.minVersion = (Integer) in.readValue(Integer.class.getClassLoader());
        this.maxVersion = (Integer) in.readValue(Integer.class.getClassLoader());
        this.versionList = in.readArrayList(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<App> CREATOR = new Parcelable.Creator<App>() {
        @Override
        public App createFromParcel(Parcel source) {
            return new App(source);
        }

        @Override
        public App[] newArray(int size) {
            return new App[size];
        }
    };
}
