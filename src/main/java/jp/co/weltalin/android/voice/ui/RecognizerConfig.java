/*
 * Holds the speech-recognizer settings (filter, mode, domain, masked mode, a selected index and
 * two flags) and flattens them into an Android Parcel so they can travel inside VoiceConfig.
 * Fields start at the defaults declared below and are read through package-private getters.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order.
 */
package jp.co.weltalin.android.voice.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 認識に関しての設定を管理するConfig
 */
class RecognizerConfig implements Parcelable {
    private RecognizerParams$Filter filter = RecognizerParams$Filter.SENTENCE;
    private RecognizerParams$Mode mode = RecognizerParams$Mode.PHRASE;
    private RecognizerParams$Domain domain = RecognizerParams$Domain.SEARCH;
    private RecognizerParams$NgMaskedMode ngMaskedMode = RecognizerParams$NgMaskedMode.NONE;
    /**
     * Starts at -1 and is parcelled as a plain int with no range check.
     */
    private int selectedIndex = -1;
    private boolean partialResults = false;
    private boolean punctuation = true;

    RecognizerConfig() {
    }

    RecognizerParams$Domain getDomain() {
        return domain;
    }

    RecognizerParams$Filter getFilter() {
        return filter;
    }

    RecognizerParams$Mode getMode() {
        return mode;
    }

    RecognizerParams$NgMaskedMode getNgMaskedMode() {
        return ngMaskedMode;
    }

    int getSelectedIndex() {
        return selectedIndex;
    }

    boolean isPunctuation() {
        return punctuation;
    }

    boolean isPartialResults() {
        return partialResults;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each enum is stored as its ordinal, with -1 standing for null, so reordering or
        // inserting constants in these enums changes what earlier written parcels decode to.
        dest.writeInt(this.filter == null ? -1 : this.filter.ordinal());
        dest.writeInt(this.mode == null ? -1 : this.mode.ordinal());
        dest.writeInt(this.domain == null ? -1 : this.domain.ordinal());
        dest.writeInt(this.ngMaskedMode == null ? -1 : this.ngMaskedMode.ordinal());
        dest.writeInt(this.selectedIndex);
        dest.writeByte(this.partialResults ? (byte) 1 : (byte) 0);
        dest.writeByte(this.punctuation ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them; -1 restores null and any other
     * number indexes values(), so a filter written as 2 comes back as SENTENCE.
     */
    protected RecognizerConfig(Parcel in) {
        int tmpFilter = in.readInt();
        this.filter = tmpFilter == -1 ? null : RecognizerParams$Filter.values()[tmpFilter];
        int tmpMode = in.readInt();
        this.mode = tmpMode == -1 ? null : RecognizerParams$Mode.values()[tmpMode];
        int tmpDomain = in.readInt();
        this.domain = tmpDomain == -1 ? null : RecognizerParams$Domain.values()[tmpDomain];
        int tmpNgMaskedMode = in.readInt();
        this.ngMaskedMode = tmpNgMaskedMode == -1 ? null : RecognizerParams$NgMaskedMode.values()[tmpNgMaskedMode];
        this.selectedIndex = in.readInt();
        this.partialResults = in.readByte() != 0;
        this.punctuation = in.readByte() != 0;
    }

    public static final Parcelable.Creator<RecognizerConfig> CREATOR = new Parcelable.Creator<RecognizerConfig>() {
        @Override
        public RecognizerConfig createFromParcel(Parcel source) {
            return new RecognizerConfig(source);
        }

        @Override
        public RecognizerConfig[] newArray(int size) {
            return new RecognizerConfig[size];
        }
    };
}
