/*
 * Carries the display and behaviour settings of the voice recognition UI: timing values, colours,
 * hint texts, jingle sound ids, feature flags, retry and alternative limits, and a nested
 * RecognizerConfig. The public constructor builds a ColorResolver and a RawResourceResolver from a
 * Context, and the package-private constructor uses them to fill every colour, hint string id and
 * jingle id, while the remaining fields keep their declared defaults. Callers adjust it through
 * chaining setters, and it is read back through getters and the hint helpers that write into a
 * TextView. The whole object, including the nested RecognizerConfig, is Parcelable so it can be
 * passed between Android components.
 */
package jp.co.weltalin.android.voice.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * 音声認識UIの表示やパラメーターを設定できるConfig
 * Config for voice recognition UI and input parmeters.
 */
public class VoiceConfig implements Parcelable {

    /**
     * Timing defaults in milliseconds; here they are only read back through getters and parcelled
     * as longs.
     */
    private long initialSilenceMillis = 2000;
    private long speechTimeoutMillis = 4000;
    private long pauseMillis = 200;
    private long delayMillis = 300;
    private long intervalMillis = 400;

    /**
     * Resolved colour values rather than resource ids, filled by the resolver constructor and
     * written to the parcel as ints.
     */
    private int iconColor;
    private int okColor;
    private int backgroundColor;
    private int accentColor;
    private int hintBackgroundColor;
    private int hintIconColor;
    private int mainTextColor;
    private int listeningTextColor;
    private int placeholderTextColor;
    private int subTextColor;
    private int hintTextColor;

    /**
     * Each hint has a string resource id and an optional explicit text; applyHint prefers the text
     * when it is non-null and otherwise uses the id.
     */
    private int defaultHintId;
    private String defaultHint;
    private int listeningHintId;
    private String listeningHint;
    private int notRecognizedHintId;
    private String notRecognizedHint;
    private int errorHintId;
    private String errorHint;
    private int suggestionHintId;
    /**
     * Set through setSuggestion; null means fall back to suggestionHintId.
     */
    private String suggestion;

    /**
     * Raw resource ids looked up by name; 0 means no raw resource with that name exists in the app
     * package.
     */
    private int jingleStartId;
    private int jingleSuccessId;
    private int jingleErrorId;
    private int jingleCancelId;

    /**
     * Feature flags: sound and vibration are off by default, while keyboard, help and hints are
     * on.
     */
    private boolean soundEnabled = false;
    private boolean vibrateEnabled = false;
    private boolean keyboardEnabled = true;
    private boolean helpEnabled = true;
    private boolean hintEnabled = true;

    private int maxAlternatives = 3;
    private int maxRetries = 1;
    /**
     * Replaced by the unparcelled copy in the Parcel constructor.
     */
    private RecognizerConfig recognizerConfig = new RecognizerConfig();

    /**
     * Constructor.
     * @param context Context
     */
    public VoiceConfig(Context context) {
        // Wraps the Context in the two resolvers so that all colour and jingle lookups go through
        // the package-private constructor.
        this(new ColorResolver(context), new RawResourceResolver(context));
    }

    /**
     * Gets icon color.
     * @return icon color
     */
    public int getIconColor() {
        return iconColor;
    }

    /**
     * Gets primary/accent button color.
     * @return primary/accent button color
     */
    public int getOkColor() {
        return okColor;
    }

    /**
     * Gets background color.
     * @return background color
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Gets accent color.
     * @return accent color
     */
    public int getAccentColor() {
        return accentColor;
    }

    /**
     * Gets hint (=suggestion) area background color.
     * @return hint area background color
     */
    public int getHintBackgroundColor() {
        return hintBackgroundColor;
    }

    /**
     * Gets hint (=suggestion) area icon color.
     * @return hint area icon color
     */
    public int getHintIconColor() {
        return hintIconColor;
    }

    /**
     * Gets main text color.
     * @return main text color
     */
    public int getMainTextColor() {
        return mainTextColor;
    }

    /**
     * Gets listening text color.
     * @return listening text color
     */
    public int getListeningTextColor() {
        return listeningTextColor;
    }

    /**
     * Gets sub-text color.
     * @return sub-text color
     */
    public int getSubTextColor() {
        return subTextColor;
    }

    /**
     * Gets hint (=suggestion) text color.
     * @return hint text color
     */
    public int getHintTextColor() {
        return hintTextColor;
    }

    /**
     * Gets text color appears as input hint.
     * @return hint text color
     */
    public int getPlaceholderTextColor() {
        return placeholderTextColor;
    }

    /**
     * Sets suggestion text.
     * @param suggestion suggestion text
     * @return this
     */
    public VoiceConfig setSuggestion(String suggestion) {
        // Overrides the suggestion string resource for both getSuggestion and setSuggestionHint;
        // passing null restores the resource fallback.
        this.suggestion = suggestion;
        return this;
    }

    /**
     * Gets suggestion text set by {@link #setSuggestion}, or the default suggestion string if none was set.
     * @param context Context
     * @return suggestion text
     */
    String getSuggestion(Context context) {
        // With no suggestion set, this loads the string for suggestionHintId from the given
        // Context instead of returning null.
        return this.suggestion == null ? context.getString(this.suggestionHintId): this.suggestion;
    }

    /**
     * Gets Id of jingle played at start of recognition.
     * @return id of jingle
     */
    public int getJingleStartId() {
        return jingleStartId;
    }

    /**
     * Gets Id of jingle played on success.
     * @return jingle id
     */
    public int getJingleSuccessId() {
        return jingleSuccessId;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    public boolean isKeyboardEnabled() {
        return keyboardEnabled;
    }

    public boolean isHelpEnabled() {
        return helpEnabled;
    }

    public boolean isHintEnabled() {
        return hintEnabled;
    }

    /**
     * Sets whether hints (suggestions) are enabled.
     * @param enabled enable/disable hints.
     * @return this
     */
    public VoiceConfig setHintEnabled(boolean enabled) {
        // Only stores the flag, which isHintEnabled reads back; returning this lets setters be
        // chained.
        this.hintEnabled = enabled;
        return this;
    }

    public int getJingleErrorId() {
        return jingleErrorId;
    }

    public int getJingleCancelId() {
        return jingleCancelId;
    }

    public RecognizerParams$NgMaskedMode getNgMaskedMode() {
        // Delegates to the nested RecognizerConfig rather than keeping a copy here.
        return recognizerConfig.getNgMaskedMode();
    }

    public int getMaxAlternatives() { return maxAlternatives; }

    public int getMaxRetries() { return maxRetries; }

    public long getInitialSilenceMillis() {
        return initialSilenceMillis;
    }

    public long getSpeechTimeoutMillis() {
        return speechTimeoutMillis;
    }

    /**
     * Gets duration of a pause in recognition.
     * @return pause duration in millisecond
     */
    public long getPauseMillis() {
        return pauseMillis;
    }

    /**
     * Sets the maximum number of alternatives.
     * @param maxAlternatives alternatives limit
     * @return this
     */
    public VoiceConfig setMaxAlternatives(int maxAlternatives) {
        // There is no bounds check, so zero or negative values are stored and parcelled as given.
        this.maxAlternatives = maxAlternatives;
        return this;
    }

    public long getDelayMillis() {
        return delayMillis;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    /**
     * This and the following hint helpers differ only in which id and text pair they pass to
     * applyHint.
     */
    void setDefaultHint(TextView textView) {
        applyHint(textView, defaultHintId, defaultHint);
    }

    void setSuggestionHint(TextView textView) {
        // Uses the suggestion field as the explicit text, so a value set by setSuggestion wins
        // over suggestionHintId.
        applyHint(textView, suggestionHintId, suggestion);
    }

    void setListeningHint(TextView textView) {
        applyHint(textView, listeningHintId, listeningHint);
    }

    void setNotRecognizedHint(TextView textView) {
        applyHint(textView, notRecognizedHintId, notRecognizedHint);
    }

    void setErrorHint(TextView textView) {
        applyHint(textView, errorHintId, errorHint);
    }

    private void applyHint(TextView textView, int textId, String text) {
        // An explicit text wins; otherwise a non-zero resource id is used, and with neither the
        // TextView keeps its current hint. For example, errorHint null with errorHintId set leads
        // to setHint(errorHintId).
        if (text != null) {
            textView.setHint(text);
        } else if (textId != 0) {
            textView.setHint(textId);
        }
    }

    /**
     * Returns the nested instance itself, not a copy.
     */
    RecognizerConfig getRecognizerConfig() {
        return recognizerConfig;
    }

    /**
     * Resolves every colour through ColorResolver and looks up each jingle by name, while hint ids
     * come straight from R.string. Background and accent both resolve to Android white, listening
     * text reuses the main text colour, and placeholder text reuses the hint text colour.
     */
    VoiceConfig(ColorResolver colorResolver, RawResourceResolver rawResourceResolver) {

        iconColor = colorResolver.getColor(R.color.voice_ui_icon);
        okColor = colorResolver.getColor(R.color.voice_ui_ok);
        backgroundColor = colorResolver.getColor(android.R.color.white);
        accentColor = colorResolver.getColor(android.R.color.white);
        hintBackgroundColor = colorResolver.getColor(R.color.voice_ui_bg_hint);
        hintIconColor = colorResolver.getColor(R.color.voice_ui_icon_hint);
        mainTextColor = colorResolver.getColor(R.color.voice_ui_text_main);
        listeningTextColor = colorResolver.getColor(R.color.voice_ui_text_main);
        placeholderTextColor = colorResolver.getColor(R.color.voice_ui_text_hint);
        subTextColor = colorResolver.getColor(R.color.voice_ui_text_sub);
        hintTextColor = colorResolver.getColor(R.color.voice_ui_text_hint);

        defaultHintId = R.string.voice_ui_title_hint_default;
        listeningHintId = R.string.voice_ui_title_hint_listening;
        notRecognizedHintId = R.string.voice_ui_title_hint_not_recognized;
        errorHintId = R.string.voice_ui_title_hint_error;
        suggestionHintId = R.string.voice_ui_title_hint_suggestion;

        // A missing raw resource yields 0 from getIdentifier rather than an exception.
        jingleStartId = rawResourceResolver.getRawResourceId("voice_ui_jingle_start");
        jingleSuccessId = rawResourceResolver.getRawResourceId("voice_ui_jingle_success");
        jingleErrorId = rawResourceResolver.getRawResourceId("voice_ui_jingle_error");
        jingleCancelId = rawResourceResolver.getRawResourceId("voice_ui_jingle_cancel");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract with the Parcel constructor; adding, removing or
        // reordering a field in one place without the other shifts every later read.
        dest.writeLong(this.initialSilenceMillis);
        dest.writeLong(this.speechTimeoutMillis);
        dest.writeLong(this.pauseMillis);
        dest.writeLong(this.delayMillis);
        dest.writeLong(this.intervalMillis);
        dest.writeInt(this.iconColor);
        dest.writeInt(this.okColor);
        dest.writeInt(this.backgroundColor);
        dest.writeInt(this.accentColor);
        dest.writeInt(this.hintBackgroundColor);
        dest.writeInt(this.hintIconColor);
        dest.writeInt(this.mainTextColor);
        dest.writeInt(this.listeningTextColor);
        dest.writeInt(this.placeholderTextColor);
        dest.writeInt(this.subTextColor);
        dest.writeInt(this.hintTextColor);
        dest.writeInt(this.defaultHintId);
        // writeString accepts null, so unset explicit hints survive the round trip as null.
        dest.writeString(this.defaultHint);
        dest.writeInt(this.listeningHintId);
        dest.writeString(this.listeningHint);
        dest.writeInt(this.notRecognizedHintId);
        dest.writeString(this.notRecognizedHint);
        dest.writeInt(this.errorHintId);
        dest.writeString(this.errorHint);
        dest.writeInt(this.suggestionHintId);
        dest.writeString(this.suggestion);
        // Booleans are stored as one byte each, 1 for true and 0 for false.
        dest.writeByte(this.soundEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.vibrateEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.keyboardEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.helpEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hintEnabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.maxAlternatives);
        dest.writeInt(this.maxRetries);
        dest.writeInt(this.jingleStartId);
        dest.writeInt(this.jingleSuccessId);
        dest.writeInt(this.jingleErrorId);
        dest.writeInt(this.jingleCancelId);
        // The nested RecognizerConfig is written with its class name so readParcelable can rebuild
        // it.
        dest.writeParcelable(this.recognizerConfig, flags);
    }

    /**
     * Mirrors writeToParcel field by field; hint strings may come back null, which makes applyHint
     * and getSuggestion fall back to the resource ids.
     */
    protected VoiceConfig(Parcel in) {
        this.initialSilenceMillis = in.readLong();
        this.speechTimeoutMillis = in.readLong();
        this.pauseMillis = in.readLong();
        this.delayMillis = in.readLong();
        this.intervalMillis = in.readLong();
        this.iconColor = in.readInt();
        this.okColor = in.readInt();
        this.backgroundColor = in.readInt();
        this.accentColor = in.readInt();
        this.hintBackgroundColor = in.readInt();
        this.hintIconColor = in.readInt();
        this.mainTextColor = in.readInt();
        this.listeningTextColor = in.readInt();
        this.placeholderTextColor = in.readInt();
        this.subTextColor = in.readInt();
        this.hintTextColor = in.readInt();
        this.defaultHintId = in.readInt();
        this.defaultHint = in.readString();
        this.listeningHintId = in.readInt();
        this.listeningHint = in.readString();
        this.notRecognizedHintId = in.readInt();
        this.notRecognizedHint = in.readString();
        this.errorHintId = in.readInt();
        this.errorHint = in.readString();
        this.suggestionHintId = in.readInt();
        this.suggestion = in.readString();
        this.soundEnabled = in.readByte() != 0;
        this.vibrateEnabled = in.readByte() != 0;
        this.keyboardEnabled = in.readByte() != 0;
        this.helpEnabled = in.readByte() != 0;
        this.hintEnabled = in.readByte() != 0;
        this.maxAlternatives = in.readInt();
        this.maxRetries = in.readInt();
        this.jingleStartId = in.readInt();
        this.jingleSuccessId = in.readInt();
        this.jingleErrorId = in.readInt();
        this.jingleCancelId = in.readInt();
        // Passes RecognizerConfig's class loader so the nested parcelable's class can be found
        // when unparcelling.
        this.recognizerConfig = in.readParcelable(RecognizerConfig.class.getClassLoader());
    }

    /**
     * Lets Android recreate a VoiceConfig from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<VoiceConfig> CREATOR = new Parcelable.Creator<VoiceConfig>() {
        @Override
        public VoiceConfig createFromParcel(Parcel source) {
            return new VoiceConfig(source);
        }

        @Override
        public VoiceConfig[] newArray(int size) {
            return new VoiceConfig[size];
        }
    };

    /**
     * Resolves a colour resource id to a colour int through ContextCompat.getColor on the held
     * Context.
     */
    static class ColorResolver {
        private final Context context;

        ColorResolver(Context context) {
            this.context = context;
        }

        int getColor(int id) {
            return ContextCompat.getColor(context, id);
        }
    }

    /**
     * Looks up a raw resource id by name in the held Context's own package, returning 0 when the
     * name is not found.
     */
    static class RawResourceResolver {
        private final Context context;

        RawResourceResolver(Context context) {
            this.context = context;
        }

        int getRawResourceId(String name) {
            return context.getResources().getIdentifier(name, "raw", context.getPackageName());
        }
    }
}
