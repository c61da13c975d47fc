/*
 * Static factory methods that each return a newly constructed framework, library or app object
 * from the given arguments, with no caching or shared state. Callers obtain these objects here
 * instead of calling the constructors themselves. Several method names do not match the returned
 * type, so rely on the return type.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;

import java.util.List;

import jp.co.weltalin.android.ychiebukuro.bean.QuestionBean;
import jp.co.weltalin.android.ychiebukuro.list.adapter.SearchResultAdapter;
import jp.co.weltalin.android.ychiebukuro.list.adapter.SearchResultAdapter.SearchResultClickListener;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;
import jp.co.weltalin.android.ychiebukuro.storage.LocalSettings;

public class Factories {

    /**
     * Uses the two-argument AnalyticsTracker constructor, so the tracker carries only mtestid,
     * with no page type, content type or login status.
     */
    public static AnalyticsTracker createTracker(Context context, String pvId) {
        return new AnalyticsTracker(context, pvId);
    }

    public static Gson createGsonBuilder() {
        // A default Gson with no custom adapters or settings.
        return new Gson();
    }

    public static ContentValues createContentValues() {
        return new ContentValues();
    }

    public static Intent copyIntent(Intent intent) {
        // Intent's copy constructor copies the action, data, component, flags and extras into a
        // new Intent.
        return new Intent(intent);
    }

    /**
     * Returns a NotificationBuilderFactory bound to the context.
     */
    public static NotificationBuilderFactory createDataHelper(Context context) {
        return new NotificationBuilderFactory(context);
    }

    public static LocalSettings createResultHelper(Context context) {
        return new LocalSettings(context);
    }

    public static SearchResultAdapter createListAdapter(final Context context,
                                                        List<QuestionBean> data,
                                                        SearchResultClickListener clickListener) {
        return new SearchResultAdapter(context, data, clickListener);
    }

    /**
     * Passes the keyword and the two list-kind flags straight through to SearchResultAdapter.
     */
    public static SearchResultAdapter createListAdapter(final Context context,
                                                        List<QuestionBean> data,
                                                        SearchResultClickListener clickListener,
                                                        String hasKeyword,
                                                        boolean isQuestionIdList,
                                                        boolean isBestAnswerList) {
        return new SearchResultAdapter(context, data, clickListener, hasKeyword, isQuestionIdList, isBestAnswerList);
    }

    public static AlertDialog.Builder createAlertBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static Handler createHandler() {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread; otherwise the constructor throws.
        return new Handler();
    }

    public static Intent createIntentWithAction(String action) {
        return new Intent(action);
    }

    public static LinearLayout createLinearLayout(Context context) {
        return new LinearLayout(context);
    }

    public static FrameLayout createFrameLayout(Context context) {
        return new FrameLayout(context);
    }

    public static ProgressBar createProgressBar(Context context) {
        return new ProgressBar(context);
    }

    /**
     * Returns a BigTextStyle, the expanded notification style for long text.
     */
    public static NotificationCompat.BigTextStyle createCompatExtender() {
        return new NotificationCompat.BigTextStyle();
    }

    /**
     * Returns a BigPictureStyle, the expanded notification style for a large image.
     */
    public static NotificationCompat.BigPictureStyle createCompatBuilder() {
        return new NotificationCompat.BigPictureStyle();
    }

    public static Intent createIntent() {
        return new Intent();
    }

    public static Intent createIntent(Context context, Class<?> clazz) {
        return new Intent(context, clazz);
    }

    /**
     * Returns a new AppPreferences for the context.
     */
    public static AppPreferences createActionLogger(Context context) {
        return new AppPreferences(context);
    }
}
