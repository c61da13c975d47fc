/*
 * Stand-in for the cache-file helper of an outside tools library that can't be had: only the
 * member the powerconnect service calls. It fetches the URL and keeps the body in a file of the
 * app's cache folder under the name given.
 */
package common.lib.base.tools.android.net;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import lib.android.common.core.base.util.HttpUtils;

public class CacheFileHelper {

    public static File getCacheFile(Context context, String method, String url, String fileName) throws IOException {
        return HttpUtils.request(context, method, url, fileName);
    }
}
