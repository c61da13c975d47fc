/*
 * Gives typed access to app settings kept in the default SharedPreferences. Each accessor returns
 * a fresh StringPref, IntPref, LongPref or BooleanPref bound to one fixed key and a default. The
 * wrapper reads and writes the store on every call rather than caching, so two wrappers for the
 * same key see the same value. The key strings, not the method names, decide where data lives.
 * Several accessors use a name that differs from their key, and changing a key string would leave
 * values saved under the old key unread.
 */
package jp.co.weltalin.android.ychiebukuro.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class AppPreferences {

    /**
     * Shared by every wrapper this class hands out. It is a different store from the named file
     * that LocalSettings opens, so settings with similar names there are separate values.
     */
    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // 各設定項目（プロパティ）
    public StringPref registrationNickname() {
        return new StringPref(prefs, "registrationNickname", "");
    }

    public StringPref relatedQuestionKeyword() {
        return new StringPref(prefs, "relatedQuestionKeyword", "");
    }

    public IntPref reviewDialogCount() {
        // IntPref.read also accepts a count saved as text, so a stored "3" still reads as 3; with
        // nothing stored it returns 0.
        return new IntPref(prefs, "reviewDialogCount", 0);
    }

    public StringPref savedQuestionContent() {
        return new StringPref(prefs, "savedQuestionContent", "");
    }

    public IntPref topActivityImpressions() {
        return new IntPref(prefs, "topActivityImpressions", 0);
    }

    public StringPref usedAppealFunction() {
        return new StringPref(prefs, "usedAppealFunction", "");
    }

    public BooleanPref deletedDefaultInterest() {
        return new BooleanPref(prefs, "deletedDefaultInterest", false);
    }

    public BooleanPref didAddHurryTab() {
        return new BooleanPref(prefs, "didAddHurryTab", false);
    }

    public BooleanPref didUpdateProfileAfterApril2020() {
        return new BooleanPref(prefs, "didUpdateProfileAfterApril2020", false);
    }

    public BooleanPref isDebugUltEnabled() {
        // The key is "isEnableDebugULT", not the method name; keep it so flags already stored
        // still load.
        return new BooleanPref(prefs, "isEnableDebugULT", false);
    }

    public BooleanPref blogNotificationEnabled() {
        // Defaults to true, so the notification counts as on until it is turned off.
        return new BooleanPref(prefs, "isEnableOfficialBlogNotification", true);
    }

    public BooleanPref topUpdateNotificationEnabled() {
        return new BooleanPref(prefs, "isEnableTopUpdateNotification", true);
    }

    public BooleanPref isReviewDialogHidden() {
        // Separate from LocalSettings.isReviewDialogHidden, which reads "is_hide_review_dialog"
        // from another preferences file.
        return new BooleanPref(prefs, "isHideReviewDialog", false);
    }

    public BooleanPref isInheritFavoriteCategories() {
        return new BooleanPref(prefs, "isInheritFavoriteCategories", false);
    }

    public BooleanPref isInterestDbInitialized() {
        return new BooleanPref(prefs, "isInitInterestDB", false);
    }

    public BooleanPref isFirstLoginAppealNeeded() {
        return new BooleanPref(prefs, "isNeedFirstLoginAppeal", false);
    }

    public BooleanPref niceAnswerPopupShown() {
        return new BooleanPref(prefs, "isNiceAnswerPopupShown", false);
    }

    public BooleanPref isNiceQuestionPopupShown() {
        return new BooleanPref(prefs, "isNiceQuestionPopupShown", false);
    }

    public BooleanPref saveSearchHistory() {
        return new BooleanPref(prefs, "isSaveSearchHistory", true);
    }

    public BooleanPref isScheduledAppealFunctionJob() {
        return new BooleanPref(prefs, "isScheduledAppealFunctionJob", false);
    }

    public BooleanPref isTutorialShown() {
        return new BooleanPref(prefs, "isTutorialShown", false);
    }

    public BooleanPref isV81GcmBugFixed() {
        return new BooleanPref(prefs, "isV81GcmBugFixed", false);
    }

    public BooleanPref issuedCookieForUpdatingOS() {
        return new BooleanPref(prefs, "issuedCookieForUpdatingOS", false);
    }

    public LongPref lastAppealHomeRegistrationTime() {
        // The stored key ends in "Millis" while the method name drops it; with nothing saved this
        // reads 0L.
        return new LongPref(prefs, "lastAppealHomeRegistrationTimeMillis", 0L);
    }

    public LongPref lastHomeRegistFromRelatedQuestionTime() {
        return new LongPref(prefs, "lastHomeRegistFromRelatedQuestionTimeMillis", 0L);
    }

    public LongPref lastRefreshTopTime() {
        return new LongPref(prefs, "lastRefreshTopTimeMillis", 0L);
    }

    public StringPref latestSendStats() {
        return new StringPref(prefs, "latestSendStats", "");
    }

    public LongPref maintenanceId() {
        return new LongPref(prefs, "maintenanceId", 0L);
    }

    public LongPref lastBlogCheckTime() {
        return new LongPref(prefs, "officialBlogLastCheckTimeMillis", 0L);
    }

    public StringPref lastBlogPublishDate() {
        return new StringPref(prefs, "officialBlogLastPubDate", "");
    }

    public IntPref pushSyncedVersionCode() {
        return new IntPref(prefs, "pushSyncedVersionCode", 0);
    }

    public StringPref registrationId() {
        return new StringPref(prefs, "registrationId", "");
    }

}
