/*
 * Title, URL and type of one dialog button, built from parsed config or as a default close button,
 * and parceled for the dialog fragment. The type decides what a click does: "dismiss" closes the
 * dialog and "link" opens the URL.
 */
package jp.co.weltalin.android.forceupdate.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import jp.co.weltalin.android.forceupdate.config.condition.DialogButton;
import jp.co.weltalin.android.forceupdate.exception.ForceUpdateException;

public class Button implements Parcelable {
    private final String title;
    private final String url;
    private final String type;

    public Button(String title, String url, String type) {
        this.title = title;
        this.url = url;
        this.type = type;
    }

    // package scope
    static Button fromData(DialogButton params) throws ForceUpdateException {
        // A null entry gives null, and UpdateInfo skips it instead of adding it to its list.
        if(params == null) {
            return null;
        }
        // A ClassCastException raised while reading the fields is rethrown as a format error
        // labeled "button" with the raw params.
        try {
            return new Button(params.title, params.url, params.type);
        }catch (ClassCastException ce) {
            throw ForceUpdateException.ofFormat("button", params.toString(), ce);
        }
    }

    // package scope
    static Button createCloseButton() {
        // Type "dismiss" is what the dialog checks to close, and the URL stays null. UpdateInfo
        // adds this button when the config lists none.
        return new Button("閉じる", null, "dismiss");
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Button button = (Button) o;
        return Objects.equals(title, button.title) &&
                Objects.equals(url, button.url) &&
                Objects.equals(type, button.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, url, type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Button{" +
                "title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order title, url, type, which the Parcel constructor reads back;
        // writeString keeps null values.
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.type);
    }

    protected Button(Parcel in) {
        this.title = in.readString();
        this.url = in.readString();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<Button> CREATOR = new Parcelable.Creator<Button>() {
        @Override
        public Button createFromParcel(Parcel source) {
            return new Button(source);
        }

        @Override
        public Button[] newArray(int size) {
            return new Button[size];
        }
    };
}
