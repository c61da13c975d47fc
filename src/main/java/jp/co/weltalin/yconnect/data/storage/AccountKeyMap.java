/*
 * Maps account IDs to account value strings in a LinkedHashMap, so iteration follows insertion
 * order. It converts to and from a flat JSON object string kept in SharedPreferences. Loading
 * replaces all entries, and toString writes the JSON back. An empty map serializes to an empty
 * string, which the string constructor in turn reads as no data.
 */
package jp.co.weltalin.yconnect.data.storage;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.weltalin.yconnect.signature.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アカウントIDとアカウント情報のマップ
 */
public class AccountKeyMap extends LinkedHashMap<String, String> {

    public AccountKeyMap() {}

    public AccountKeyMap(final String accountListJsonString) {
        this();
        // A null or empty string leaves the map empty without attempting a JSON parse.
        if (TextUtils.isEmpty(accountListJsonString)) {
            return;
        }
        loadFromJson(accountListJsonString);
    }

    /**
     * SharedPreferenceからロードされたJSON Stringを設定する。
     * @param accountListJsonString
     */
    public void loadFromJson(final String accountListJsonString) {
        // The map is cleared first so that loading replaces, rather than merges, its contents. If
        // the string can't be parsed as a JSON object, the map stays empty and only an error is
        // logged.
        clear();
        try {
            JSONObject accountList = new JSONObject(accountListJsonString);
            for(Iterator<String> ids = accountList.keys(); ids.hasNext(); ) {
                final String id = ids.next();
                put(id, accountList.getString(id));
            }
        } catch (JSONException e) {
            AppLogger.error(AccountKeyMap.class.getSimpleName(), "accountListJsonString is incorrect.");
        }
    }

    /**
     * このAccountListに含まれるID一覧を返却する
     * @return Accountへ含まれるId
     */
    public List<String> getAccountIds() {
        // When there are no accounts this returns null, not an empty list, so callers must check
        // for null.
        List<String> ids = null;
        if (size() == 0) {
            return ids;
        }
        ids = new ArrayList<>();
        for (final String id : keySet()) {
            ids.add(id);
        }
        return ids;
    }

    @Override
    public String toString() {
        if (size() == 0) {
            return "";
        }
        // Every value is a string, so the output has the same flat shape that loadFromJson reads.
        JSONObject json = new JSONObject(this);
        return json.toString();
    }

    /**
     * AccountIDに紐づくアカウント情報を取得する。
     * @param yConnectId YID
     * @return 指定したYIDに対応するアカウント情報
     */
    public String getAccountValue(final String yConnectId) {
        return get(yConnectId);
    }

    /**
     * AccountIDに紐づくアカウント情報を指定する。
     * @param accountId YID
     * @param accountValue アカウント情報
     */
    public void putAccount(final String accountId, final String accountValue) {
        put(accountId, accountValue);
    }

    /**
     * この管理アカウントに含まれるアカウントのうち、どれかを取得する。
     * 優先して取得することはない。
     * @return idが上手くとれなかった場合はnull
     */
    public String getFirstAccountId() {
        // This returns the earliest inserted non-null ID, or null when the map is empty.
        for (final String id : keySet()) {
            if (id != null) {
                return id;
            }
        }
        return null;
    }
}
