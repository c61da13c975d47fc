/*
 * Inspects incoming intents and launches VIEW intents: it reads the "mdl" JSON payload from extras
 * or the URI query, detects deep-link tokens and matches hosts. hasHistory and isJsonIntent both
 * rely on parseMdlJson, and openUri builds its intents through createViewIntent.
 */
package jp.co.weltalin.approach.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

import jp.co.weltalin.approach.ApproachLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentUtil {

    public static boolean isAppInstalled( Context context, String targetPackage ) {
        PackageManager pm = context.getPackageManager();
        // Scans the installed applications, queried with flags 0, and compares package names
        // exactly.
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (targetPackage.equals(packageInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasHistory(Intent intent) {
        JSONObject mdlJson = parseMdlJson(intent);

        if (mdlJson == null) {
            return false;
        }

        try {
            // optString gives "" for a missing key, so an absent, empty or "0" history counts as
            // none; any other value counts as history.
            String historyData = mdlJson.optString("history");
            if (historyData.isEmpty() || historyData.equals("0")) {
                return false;
            }
        } catch (Exception e) {
            // An exception here falls through to return true.
            ApproachLogger.debug("IntentUtil", "hasHistory() failed.");
        }
        return true;
    }

    public static boolean isJsonIntent(Intent intent) {
        boolean isJsonIntent = false;
        try {
            JSONObject mdlObj = parseMdlJson(intent);
            if (mdlObj != null) {
                isJsonIntent = true;
            }
        } catch (Exception e) {
            // ignore
        }
        return isJsonIntent;
    }

    public static JSONObject parseMdlJson(Intent intent) {
        if (intent == null) {
            return null;
        }

        String mdl = "";
        //bundleに歴史とmdlが入っている場合
        Bundle bundle = intent.getExtras();
        // Extras take priority: when the bundle holds "mdl", the URI query is not read, and a
        // non-string extra is converted with toString.
        if (bundle != null && bundle.get("mdl") != null) {
            mdl = bundle.get("mdl").toString();
        }
        //queryparamのなかのmdlに歴史とmdlが入っている場合
        else {
            Uri uri = intent.getData();
            if (uri != null && uri.getQueryParameter("mdl") != null) {
                mdl = uri.getQueryParameter("mdl");
            }
        }
        // If neither source supplies mdl, parsing the initial empty text fails and null is
        // returned; text that is not a JSON object also gives null.
        try {
            return new JSONObject(mdl);
        } catch (JSONException e) {
            ApproachLogger.debug("IntentUtil", "json parse failed.");
            return null;
        }
    }

    public static Intent createViewIntent(Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException("Invalid uri has given!");
        }
        return new Intent(android.content.Intent.ACTION_VIEW, uri);
    }

    public static void openUri(Uri deeplinkUri, Context context, String sourceAppName) {

        try {
            Intent intent = createViewIntent(deeplinkUri);

            // sourceAppName must be non-null; an empty name leaves the intent open to any matching
            // app, while any other name restricts it to that package.
            if(!sourceAppName.equals("")){
                intent.setPackage(sourceAppName);
            }

            // NEW_TASK is required when the context is not an Activity, such as an application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            // 指定パッケージで開けない場合はパッケージ指定なしで開き直す
            Intent intent = createViewIntent(deeplinkUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static boolean hasDeepLinkToken(Intent intent) {
        if (intent == null) {
            return false;
        }
        Bundle bundle = intent.getExtras();
        // dltoken and snonce must both come from the same source; extras are checked first, then
        // the URI query. Example: extras with only dltoken plus a URI carrying both still returns
        // true.
        if (bundle != null) {
            Object dltoken = bundle.get("dltoken");
            Object snonce = bundle.get("snonce");
            if (dltoken != null && snonce != null) {
                return true;
            }
        }
        Uri uri = intent.getData();
        if (uri != null) {
            String dltoken = uri.getQueryParameter("dltoken");
            String snonce = uri.getQueryParameter("snonce");
            if (dltoken != null && snonce != null) {
                return true;
            }
        }
        return false;
    }


    public static boolean matchesHost(Intent intent, String match) {
        if (intent == null) {
            return false;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        // matches requires the whole scheme to be exactly http or https, case-sensitive, so "HTTP"
        // is rejected.
        if (scheme.matches("(http|https)")) {
            // A null or empty match accepts any host on an http or https URI.
            if (match == null) {
                return true;
            }
            if (match.isEmpty()) {
                return true;
            }
            // Hosts are compared exactly with no trimming: for match "a.com, b.com" the second
            // entry is " b.com", so host b.com does not match.
            List<String> list = Arrays.asList(match.split(","));
            if (list.contains(uri.getHost())) {
                return true;
            }
        }
        return false;
    }

}
