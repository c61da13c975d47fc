/*
 * Holds the login data that apps with the same signature share: the v1 and v2 shared ID tokens,
 * the snonce and a FIDO log list, all as strings. It travels between processes as a Parcelable.
 * writeToParcel writes the four strings in a fixed order and the Parcel constructor reads them
 * back in that same order, so the two must change together. Several getters are plain aliases that
 * return the same fields.
 */
package jp.co.weltalin.yconnect.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 同じ署名のアプリ間で共有するログインデータ:
 * v1共有IDトークン、snonce (共有キー)、v2共有IDトークン、FIDOログ
 */
public class SharedData implements Parcelable {

    private String sharedIdTokenV1;
    private String snonce;
    private String sharedIdTokenV2;
    private String fidoLogList;

    public SharedData(String sharedIdTokenV1, String snonce, String sharedIdTokenV2, String fidoLogList) {
        this.sharedIdTokenV1 = sharedIdTokenV1;
        this.snonce = snonce;
        this.sharedIdTokenV2 = sharedIdTokenV2;
        this.fidoLogList = fidoLogList;
    }

    /**
     * Used when only the snonce and v2 token are known; the v1 token and FIDO log become empty
     * strings, not null.
     */
    public SharedData(String snonce, String sharedIdTokenV2) {
        this("", snonce, sharedIdTokenV2, "");
    }

    /**
     * The four reads map by position onto the four-argument constructor, matching the write order
     * in writeToParcel.
     */
    protected SharedData(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getSharedIdTokenV1() {
        return sharedIdTokenV1;
    }

    public void setSharedIdTokenV1(String sharedIdTokenV1) {
        this.sharedIdTokenV1 = sharedIdTokenV1;
    }

    public String getSnonce() {
        return snonce;
    }

    public void setSnonce(String snonce) {
        this.snonce = snonce;
    }

    public String getSharedIdTokenV2() {
        return sharedIdTokenV2;
    }

    public void setSharedIdTokenV2(String sharedIdTokenV2) {
        this.sharedIdTokenV2 = sharedIdTokenV2;
    }

    public String getFidoLogList() {
        return fidoLogList;
    }

    public void setFidoLogList(String fidoLogList) {
        this.fidoLogList = fidoLogList;
    }

    /** 共有キー (snonce) */
    public String getSharedKey() {
        return snonce;
    }

    /** 共有IDトークン (v2) */
    public String getSharedIdToken() {
        return sharedIdTokenV2;
    }

    public String getToken() {
        return sharedIdTokenV2;
    }

    /** v1共有IDトークン */
    public String getSharedId() {
        return sharedIdTokenV1;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sharedIdTokenV1);
        dest.writeString(snonce);
        dest.writeString(sharedIdTokenV2);
        dest.writeString(fidoLogList);
    }

    /**
     * Required by Parcelable; SharedDataInterface also calls createFromParcel directly when it
     * reads a call argument or a reply.
     */
    public static final Creator<SharedData> CREATOR = new Creator<SharedData>() {
        @Override
        public SharedData createFromParcel(Parcel in) {
            return new SharedData(in);
        }

        @Override
        public SharedData[] newArray(int size) {
            return new SharedData[size];
        }
    };
}
