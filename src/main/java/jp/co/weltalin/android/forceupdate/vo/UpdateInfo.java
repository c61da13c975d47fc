/*
 * Describes one update dialog: its id, optional display condition, title, message and buttons,
 * built from JSON or from a Parcel. The JSON constructor parses through DialogConfig and
 * DisplayCondition.fromJson and turns the config buttons into Button values. isDisplayable
 * combines a caller's filter with the display condition to decide whether the dialog appears for a
 * given version and time. Instances travel to UpdateDialogFragment as Parcelables.
 */
package jp.co.weltalin.android.forceupdate.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.co.weltalin.android.forceupdate.config.DialogConfig;
import jp.co.weltalin.android.forceupdate.config.condition.DialogButton;
import jp.co.weltalin.android.forceupdate.exception.ForceUpdateException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 総合的な出力情報を表す。
 */
public class UpdateInfo implements Parcelable{

    /**
     * Lets the caller veto a dialog before its display condition is checked.
     */
    public interface UpdateFilter {
        /**
         * フィルターを実行する
         * @param updateInfo 検査対象のUpdateInfo
         * @return true: 表示をブロックしない / false: 表示をブロック
         */
        boolean accept(UpdateInfo updateInfo);
    };

    private final String id;
    private final DisplayCondition displayCondition;
    private final String title;
    private final String message;
    private final List<Button> buttons;

    /**
     * @param jsonObject ダイアログの情報を表すJSONオブジェクト。<br>
     *  ・displayCondition : {@link DisplayCondition}のJSONスキーマ
     *  ・title : 出力するダイアログのタイトル
     *  ・message : 出力するダイアログのメッセージ
     *  ・buttons : {@link Button}のJSONスキーマ
     * @throws ForceUpdateException JSONの項目値がパース不可能な場合に発生
     */
    public UpdateInfo(JSONObject jsonObject) throws ForceUpdateException {
        // A JSONException is rethrown as a format error carrying the full JSON text. A
        // ForceUpdateException from the nested builders passes through unchanged.
        try {
            DialogConfig config = new DialogConfig(jsonObject);

            this.id = config.id;
            this.displayCondition = DisplayCondition.fromJson(config.displayCondition);
            this.title = config.title;
            this.message = config.message;
            this.buttons = new ArrayList<>();
            // With no configured buttons, a single "dismiss" button is added so the dialog can be
            // closed. Null results from Button.fromData are dropped, so two configured buttons
            // where one maps to null give a one-element list.
            if (config.buttons.isEmpty()) {
                this.buttons.add(Button.createCloseButton());
            } else {
                for (DialogButton button: config.buttons) {
                    Button b = Button.fromData(button);
                    if (b != null) {
                        this.buttons.add(b);
                    }
                }
            }
        } catch (JSONException e) {
            throw ForceUpdateException.ofFormat("オブジェクト", jsonObject.toString(), e);
        }
    }

    /**
     * 有効なダイアログの判定（条件を満たしているもの）を行う
     *
     * @param updateFilter 追加の有効性チェック
     * @return true : 有効なダイアログ / false : 無効なダイアログ
     */
    public boolean isDisplayable(AppVersionInfo appVersionInfo, long date, UpdateFilter updateFilter) {

        // updateFilter はnullが渡されることもある
        if (updateFilter != null && !updateFilter.accept(this)) {
            // The filter runs first, so it is consulted even when the condition would fail.
            return false;
        }

        // 表示条件が無いダイアログは表示
        if (displayCondition == null) {
            return true;
        }

        // Applies the OS, app-version and period checks. For example, a condition with an app
        // minimum of 10 rejects version code 9 even if the filter accepted the dialog.
        if(!displayCondition.matches(appVersionInfo, date)) {
            return false;
        }

        // 上記をクリアしていれば表示可能なダイアログ
        return true;
    }

    public List<Button> getButtons() {
        return buttons;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UpdateInfo that = (UpdateInfo) o;
        return Objects.equals(id, that.id) &&
                Objects.equals(displayCondition, that.displayCondition) &&
                Objects.equals(title, that.title) &&
                Objects.equals(message, that.message) &&
                Objects.equals(buttons, that.buttons);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, displayCondition, title, message, buttons);
    }

    @Override
    public String toString() {
        return "UpdateInfo{" +
                "id='" + id + '\'' +
                ", displayCondition=" + displayCondition +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", buttons=" + buttons +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order the Parcel constructor reads them. displayCondition may
        // be null, and writeParcelable records that.
        dest.writeString(this.id);
        dest.writeParcelable(this.displayCondition, flags);
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeList(this.buttons);
    }

    protected UpdateInfo(Parcel in) {
        this.id = in.readString();
        this.displayCondition = in.readParcelable(DisplayCondition.class.getClassLoader());
        this.title = in.readString();
        this.message = in.readString();
        // The list is created before readList fills it, so after unparceling buttons is never
        // null, just empty when none were written.
        this.buttons = new ArrayList<>();
        in.readList(this.buttons, Button.class.getClassLoader());
    }

    public static final Parcelable.Creator<UpdateInfo> CREATOR = new Parcelable.Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel source) {
            return new UpdateInfo(source);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };
}
