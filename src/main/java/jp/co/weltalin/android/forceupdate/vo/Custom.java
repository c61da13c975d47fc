/*
 * Holds arbitrary string key-value pairs from the display-condition config and carries them
 * through a Parcel as a Bundle.
 */
package jp.co.weltalin.android.forceupdate.vo;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class Custom implements Parcelable{

    private final Map<String, String> values;

    /**
     * Mapで指定された、ユーザ定義値を保持するパラメータ
     *
     * @param values 任意のKey-Value値。
     */
    public Custom(Map<String, String> values) {
        // The map is copied, so later changes to the caller's map do not reach this object. A null
        // map makes the HashMap constructor throw NullPointerException.
        this.values = new HashMap<>(values);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Custom custom = (Custom) o;
        return Objects.equals(values, custom.values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(values);
    }

    @Override
    public String toString() {
        return "Custom{" +
                "innerMap=" + values +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each entry goes into a fresh Bundle as a string, so the Bundle's keys are exactly the
        // map's keys.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        dest.writeBundle(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected Custom(Parcel in) {
        // A null Bundle gives an empty map, so values is never null after unparceling.
        Bundle bundle = in.readBundle(Custom.class.getClassLoader());
        Map<String, String> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                String value = bundle.getString(key);
                map.put(key, value);
            }
        }
        this.values = map;
    }

    public static final Parcelable.Creator<Custom> CREATOR = new Parcelable.Creator<Custom>() {
        @Override
        public Custom createFromParcel(Parcel source) {
            return new Custom(source);
        }

        @Override
        public Custom[] newArray(int size) {
            return new Custom[size];
        }
    };
}
