/*
 * Turns incoming FCM data messages into system notifications and keeps the server-side push token
 * current. onMessageReceived passes the data map to showNotification. That method drops messages
 * with neither "ticker" nor "detail". Otherwise it builds the notification: priority from
 * isSupportedType, an id from getChannelId that also serves as the request code of the tap and
 * delete intents, and an optional large icon, big picture and actions. After posting, it logs a
 * beacon and updates the launcher badge. The "article" field holds a JSON object string that
 * parseArticle reparses at each use. onNewToken starts registration again whenever the token
 * differs from the stored one.
 */
package jp.co.weltalin.android.ychiebukuro.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.YMainActivity;
import jp.co.weltalin.android.ychiebukuro.common.constants.CategoryTitleFormatter;
import jp.co.weltalin.android.ychiebukuro.common.constants.ChiebukuroNotificationChannel;
import jp.co.weltalin.android.ychiebukuro.common.util.BeaconLogger;
import jp.co.weltalin.android.ychiebukuro.common.util.BuzzwordHelper;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.Factories;
import jp.co.weltalin.android.ychiebukuro.common.util.TextFormatter;
import jp.co.weltalin.android.ychiebukuro.receiver.DeleteNotificationReceiver;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;
import jp.co.weltalin.android.ychiebukuro.voice.CycleCounter;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ChiebukuroFcmListenerService extends FirebaseMessagingService {
    private static final String TAG = ChiebukuroFcmListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map
                data = message.getData();
        showNotification(data);
    }

    @Override
    public void onNewToken(String token) {
        /**
         * If FCM Instance ID was changed, we should update server to add user push token.
         */
        AppPreferences preferences = Factories.createActionLogger(this);
        String oldToken = preferences.registrationId()
                .get();
        String currentToken = token;
        // Clearing the stored id first makes the stored-id check in
        // ChiebukuroRegistrationIntentService differ from the token, so registration goes ahead.
        if (!oldToken.equals(currentToken)) {
            preferences.registrationId().clear();
            ChiebukuroRegistrationIntentService.startRegistration(this);
        }

    }

    /**
     * One shared instance is returned for a missing or malformed article, so callers only read
     * from it and every lookup in it yields null.
     */
    private static final Map
            EMPTY_MAP = new HashMap<>();

    /**
     * Parses "article" as a JSON object of string values. Invalid JSON gives the empty map instead
     * of an exception, so callers fall back to their "" defaults.
     */
    @SuppressWarnings("unchecked")
    private Map parseArticle(Map data) {
        String article = data.get("article") == null ? null :
                data.get("article").toString();
        if (article == null) {
            return EMPTY_MAP;
        }
        try {
            return Factories.createGsonBuilder()
                    .fromJson(article, new TypeToken<HashMap<String, String>>() {}
                            .getType());
        } catch (JsonSyntaxException e) {
            return EMPTY_MAP;
        }
    }

    /**
     * Its result is passed straight to setPriority. The reply types "new_ans", "ba", "supplement",
     * "rq" and "ra" get 1, which is NotificationCompat.PRIORITY_HIGH. A missing or other type gets
     * 0, PRIORITY_DEFAULT.
     */
    protected int isSupportedType(Map data) {
        String type = data.get("t") == null ? null : data
                .get
                ("t").toString();
        if (type == null) {
            return 0;
        }

        switch (type) {
            case "new_ans":
            case "ba":
            case "supplement":
            case "rq":
            case "ra":
                return 1;
            default:
                return 0;
        }
    }

    /**
     * A missing ticker stays null and is not formatted; showNotification relies on that null to
     * detect an empty message.
     */
    protected String getTicker(Map data) {
        String ticker = data.get("ticker") == null ? null :
                data.get
                ("ticker").toString();
        return ticker == null ? ticker : TextFormatter.format(ticker);
    }

    /**
     * Create and show a simple notification containing the received message.
     */
    public void showNotification(Map data) {
        DebugLog.logDebug(TAG, data.toString());
        String ticker = getTicker(data);
        String detail = getDetail(data);

        // One of the two may still be null here. The notification is then shown with only a title
        // or only text.
        if (ticker == null && detail == null) {
            return;
        }

        // The same id is used for notify and as the request code of both pending intents. Each
        // notification therefore keeps its own intents while CANCEL_CURRENT still replaces those
        // of an earlier notification with the same id.
        int notID = getChannelId(data);
        Uri soundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = Factories.createDataHelper(this)
                .createBuilder(ChiebukuroNotificationChannel.GENERAL);
        builder.setSmallIcon(R.drawable.ic_notification_small);
        builder.setColor(ContextCompat.getColor(this, R.color.notification_accent));

        builder.setContentTitle(ticker);
        builder.setContentText((CharSequence) detail);
        builder.setAutoCancel(true);
        builder.setSound(soundUri);
        builder.setPriority(isSupportedType(data));
        builder.setContentIntent(createContentIntent(data, notID));
        builder.setDeleteIntent(createDeleteIntent(data, notID));

        // The picture step runs after setContentText, so a loaded big picture replaces the default
        // style. Both image loads block this thread until Glide finishes or fails.
        applyLargeIcon(builder, data);
        applyBigPicture(builder, data);
        addActions(builder, data);

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notID /* ID of notification */,
                builder.build());
        BeaconLogger.logReceive(this, data.get("_scenario_id") == null ? null :
                data.get("_scenario_id").toString());

        updateBadge(data);
    }

    /**
     * Sets the badge to 1 rather than incrementing it. With no "t" there is no badge even if
     * "notice_read" is present. With "notice_read" and any type, the badge is set regardless of
     * the type list below.
     */
    protected void updateBadge(Map data) {
        String type = data.get("t") == null ? null : data
                .get
                        ("t").toString();
        if (type == null) {
            return;
        }

        if (data.get("notice_read") != null) {
            ShortcutBadger.applyCount(this, 1);
            return;
        }

        switch (type) {
            case "supplement":
            case "ba":
            case "new_ans":
            case "vote":
            case "empathy":
            case "que_good":
            case "ans_good":
            case "ra":
            case "rq":
                ShortcutBadger.applyCount(this, 1);
                break;
        }
    }

    /**
     * Only "broadcast_bulk" messages get actions. BuzzwordHelper builds them from the article's
     * "type", the whole article map, the detail text and the scenario id.
     */
    private void addActions(NotificationCompat.Builder builder, Map data) {
        String type = data.get("t") ==
                null ? ""
                : data
                        .get("t").toString();
        String title = getDetail(data);
        String property = getScenarioId(data);
        String sub_type = parseArticle(data).get("type") == null ? ""
                :
                parseArticle(data).get("type").toString();

        switch (type) {
            case "broadcast_bulk":
                List<NotificationCompat.Action> actions = BuzzwordHelper
                        .buildActions(sub_type, parseArticle(data), title,
                                property,
                                this);
                for (NotificationCompat.Action action : actions) {
                    builder.addAction(action);
                }
                break;
        }

    }

    /**
     * Builds the tap intent by type. "qid" and "aid" are read with Long.parseLong, so a
     * non-numeric value throws NumberFormatException out of showNotification before anything is
     * posted.
     */
    @SuppressWarnings("unchecked")
    private PendingIntent createContentIntent(Map data, int notID) {
        Intent intent = Factories.createIntent(this, YMainActivity.class);

        String title = getDetail(data);
        String type = data.get("t") == null ? "" : data
                .get
                ("t").toString();

        switch (type) {
            case "ba":
                if (data.get("qid") != null) {
                    intent.putExtra("qid", Long.parseLong(
                            data.get("qid").toString()));
                }
                // Only "ba" additionally asks the activity to show its congratulations screen.
                intent.putExtra("showCongratulations", true);
                break;
            case "new_ans":
            case "supplement":
            case "rsba":
            case "vote":
            case "broadcast":
            case "empathy":
            case "que_good":
            case "qa_view":
                if (data.get("qid") != null) {
                    intent.putExtra("qid", Long.parseLong(
                            data.get("qid").toString()));
                }
                break;
            case "rq":
            case "ra":
            case "ans_good":
                if (data.get("qid") != null) {
                    intent.putExtra("qid", Long.parseLong(
                            data.get("qid").toString()));
                }
                if (data.get("aid") != null) {
                    intent.putExtra("aid", Long.parseLong(
                            data.get("aid").toString()));
                }
                break;
            case "broadcast_bulk":
                String buzzwordType = parseArticle(data).get("type") == null ? "" :
                        parseArticle(data).get("type").toString();
                String url = parseArticle(data).get("url") == null ? "" :
                        parseArticle(data).get("url").toString();
                // Only a buzzword broadcast with a non-empty article URL gets the buzzword extras.
                // The placeholder is the detail text passed through CategoryTitleFormatter, the
                // same "key_place_holder" extra that ChromeTabToolbarReceiver reads.
                if (BROADCAST_TYPE_BUZZWORD.equals(buzzwordType) && !TextUtils.isEmpty(url)) {
                    intent.putExtra("buzzword_from", "from_body");
                    intent.putExtra("buzzword_url", url);
                    intent.putExtra("key_place_holder",
                            CategoryTitleFormatter
                                    .format(this, title));
                }
                break;
        }

        // Scenario and read-notice extras are added for every type, including types not listed in
        // the switch.
        String scenarioId = getScenarioId(data);
        if (scenarioId != null) {
            intent.putExtra("_scenario_id", scenarioId);
        }
        if (data.get("notice_read") != null) {
            intent.putExtra("notice_read", data.get("notice_read").toString());
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(this, notID /* Request code */,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @SuppressWarnings("unchecked")
    private PendingIntent createDeleteIntent(Map data, int notID) {
        // The action set here is the only one DeleteNotificationReceiver accepts; the scenario id
        // travels with it to the listener service.
        Intent intent = Factories.createIntent(this, DeleteNotificationReceiver.class);
        intent.setAction("jp.co.weltalin.android.ychiebukuro.DELETE_NOTIFICATION");

        String scenarioId = getScenarioId(data);
        if (scenarioId != null) {
            intent.putExtra("_scenario_id", scenarioId);
        }
        return PendingIntent.getBroadcast(this, notID /* Request code */,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private String getScenarioId(Map data) {
        return data.get("_scenario_id") == null ? null : data
                .get
                ("_scenario_id").toString();
    }

    protected void applyLargeIcon(NotificationCompat.Builder builder, Map data) {
        Bitmap bitmap = loadBitmap(
                data.get("large_icon") == null ? null : data
                        .get
                                ("large_icon")
                        .toString());
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }
    }


    /**
     * Buzzword broadcasts take CycleCounter.cycleLength() as their id. Every other message,
     * including other "broadcast_bulk" subtypes, takes CycleCounter.next().
     */
    protected int getChannelId(Map data) {
        String type = data.get("t") ==
                null ? "" :
                data.get("t").toString();
        String sub_type = parseArticle(data).get("type") != null ?
                parseArticle(data).get("type").toString() : "";

        if (sub_type == null) {
            sub_type = "";
        }

        switch (type) {
            case "broadcast_bulk":
                switch (sub_type) {
                    case BROADCAST_TYPE_BUZZWORD:
                        return CycleCounter.cycleLength();
                }
                return CycleCounter.next();
        }
        return CycleCounter.next();
    }

    protected String getDetail(Map data) {
        String detail = data.get("detail") == null ? null : data
                .get
                ("detail").toString();
        return detail == null ? detail : TextFormatter.format(
                detail);
    }

    private static final String BROADCAST_TYPE_BUZZWORD = "buzzword";

    /**
     * Applied only when the image loads. The expanded view then shows the ticker as title and the
     * detail as summary, replacing any style set before.
     */
    protected void applyBigPicture(NotificationCompat.Builder builder, Map data) {
        String ticker = getTicker(data);
        String detail = getDetail(data);
        Bitmap bitmap = loadBitmap(
                data.get("big_picture") == null ? null :
                        data
                                .get
                                        ("big_picture")
                                .toString());
        if (bitmap != null) {
            NotificationCompat.BigPictureStyle style = Factories.createCompatBuilder();
            style.bigPicture(bitmap);
            style.setBigContentTitle(ticker);
            style.setSummaryText(detail);
            builder.setStyle(style);
        }
    }


    /**
     * Blocks the calling thread until Glide delivers the bitmap. Interruption or a load failure is
     * logged and yields null, and the notification is then posted without that image.
     */
    protected Bitmap loadBitmap(String url) {
        if (url == null) {
            return null;
        }

        try {
            return Glide.with(this).load(url).asBitmap().into(-1, -1).get();
        } catch (InterruptedException | ExecutionException e) {
            DebugLog.logThrowable(e);
            return null;
        }
    }

}
