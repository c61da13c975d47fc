/*
 * Holds the id, display condition, title, message and buttons of one dialog, read from a JSON
 * object. Lenient mode turns missing or null keys into null and missing buttons into an empty
 * list. Fail-fast mode makes those cases throw JSONException, which sneakyThrow raises undeclared.
 */
package jp.co.weltalin.android.forceupdate.config;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.forceupdate.config.condition.DialogButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ダイアログの表示内容を保持する。
 */
public class DialogConfig {
    public final String id;
    public final JSONObject displayCondition;
    public final String title;
    public final String message;
    public final List<DialogButton> buttons;

    public DialogConfig(JSONObject json) throws JSONException {
        this(json, false);
    }

    public DialogConfig(JSONObject json, boolean shouldBeFailFast) {
        id = JsonHelper.optString(json,"id", shouldBeFailFast);
        displayCondition = JsonHelper.optJSONObject(json, "displayCondition", shouldBeFailFast);
        title = JsonHelper.optString(json, "title", shouldBeFailFast);
        message = JsonHelper.optString(json, "message", shouldBeFailFast);
        buttons = new ArrayList<>();

        // In lenient mode a missing or null "buttons" key leaves the list empty. In fail-fast mode
        // the code falls through, so getJSONArray throws.
        if (json.isNull("buttons") && shouldBeFailFast == false) {
            return;
        }

        try {
            JSONArray buttons = json.getJSONArray("buttons");
            if (shouldBeFailFast && buttons.length() == 0) {
                throw new JSONException("Your buttons is empty...");
            }
            for (int i = 0; i < buttons.length(); i++) {
                // DialogButton.fromJson returns null for an entry without a title or type, and
                // that null is added to the list as is.
                this.buttons.add(DialogButton.fromJson(buttons.getJSONObject(i), shouldBeFailFast));
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 検査例外を宣言せずにそのまま投げる
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the checked exception escapes
        // without a throws clause. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(e)".
        throw (T) thrown;
    }
}
