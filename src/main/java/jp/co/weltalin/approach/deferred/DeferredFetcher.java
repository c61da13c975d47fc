/*
 * Requests deferred deep-link data by opening a URL on the configured host. buildUrl joins the
 * configured scheme and host with a path, and requestDeferred adds fallback, app_identifier and
 * expire as a query string before handing the URI to IntentUtil.openUri.
 */
package jp.co.weltalin.approach.deferred;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import jp.co.weltalin.approach.ApproachConfig;
import jp.co.weltalin.approach.ApproachManager;
import jp.co.weltalin.approach.util.IntentUtil;
import jp.co.weltalin.approach.util.UrlUtil;

public class DeferredFetcher extends DeferredBase {

    private Context context = null;

    public DeferredFetcher(Context context, ExecutorService executor) {
        this.context = context;
    }

    public String buildUrl(String path){
        ApproachConfig approachConfig = ApproachManager.getConfig();
        String scheme = approachConfig.getScheme();
        String approachDeferredUrl = approachConfig.getHost();
        // The parts are joined with nothing between them, so any separator must already be part of
        // the configured scheme or host.
        return scheme + approachDeferredUrl + path;
    }

    public void requestDeferred(String fallback, String appIdentifier, Integer expire, String source){
        String url = buildUrl("/rd/get_deferred");
        Map<String, String> map = new HashMap<>();
        map.put("fallback", fallback);
        map.put("app_identifier", appIdentifier);
        // expire must be non-null; the query's parameter order follows HashMap iteration, not
        // insertion.
        map.put("expire", expire.toString());
        Uri uri = Uri.parse(url + "?" + UrlUtil.buildQuery(map));
        // source is used as the target package; an empty string lets any app that handles the URL
        // open it.
        IntentUtil.openUri(uri, context, source);
    }

}
