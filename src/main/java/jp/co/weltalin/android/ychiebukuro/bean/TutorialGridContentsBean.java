/*
 * Parcelable category cell: writeToParcel writes the name and then the id, and CREATOR rebuilds a
 * bean by reading them back in that order.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One category cell of the tutorial grid. Parcelable so that the chosen categories can travel in
 * an Intent extra to TopActivity.
 */
@Data
@NoArgsConstructor
public class TutorialGridContentsBean implements Parcelable {

    /**
     * カテゴリ名.
     */
    private String categoryName;

    /**
     * カテゴリID.
     */
    private long categoryId;

    /**
     * Reads must follow the write order in writeToParcel, string first and then long, or the
     * values come back mixed up.
     */
    protected TutorialGridContentsBean(Parcel in) {
        categoryName = in.readString();
        categoryId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryName);
        dest.writeLong(categoryId);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up this public static field by name to rebuild beans from a Parcel.
     */
    public static final Creator<TutorialGridContentsBean> CREATOR = new Creator<TutorialGridContentsBean>() {
        @Override
        public TutorialGridContentsBean createFromParcel(Parcel in) {
            return new TutorialGridContentsBean(in);
        }

        @Override
        public TutorialGridContentsBean[] newArray(int size) {
            return new TutorialGridContentsBean[size];
        }
    };
}
