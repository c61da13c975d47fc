/*
 * Downloads a JSON list of monthly hint keywords over HTTP through the inherited RxHttpClient.get,
 * parses it with Gson and returns the entry for the current calendar month. A month value of -1
 * with no keywords means nothing was found, and isEmptyHint checks for that sentinel.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import com.google.gson.Gson;

import io.reactivex.Single;

import java.util.Calendar;

import jp.co.weltalin.android.ychiebukuro.bean.HintKeyword;
import jp.co.weltalin.android.ychiebukuro.network.RxHttpClient;

public class HintKeywordModel extends RxHttpClient {

    public Single<HintKeyword.Month> fetchHintKeyword() {

        // The address comes from a system property, with a built-in default when the property is
        // not set.
        return this.get(System.getProperty("chiebukuro.hintkeyword.url", "https://cdn.example/images/ks/apps/json/hint/hint_keyword.json"), null, null).map(response -> {
            HintKeyword.Month month = new HintKeyword.Month(-1, new String[0]);
            HintKeyword hintKeyword = new Gson().fromJson(response.getBody(), HintKeyword.class);
            int monthNo = currentMonth();
            for (HintKeyword.Month aMonth : hintKeyword.getMonths()) {
                // The first entry whose month matches wins. If none matches, the -1 placeholder is
                // returned.
                if (aMonth.getMonth() == monthNo) {
                    month = aMonth;
                    break;
                }
            }
            return month;
        });
    }

    int currentMonth() {
        // Calendar.MONTH counts from 0, so January gives 0 + 1 = 1, which matches the 1-based
        // month numbers in the data.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static boolean isEmptyHint(HintKeyword.Month month) {
        // Also treats null as empty, so callers can pass an unset month.
        return month == null || month.getMonth() == -1;
    }
}
