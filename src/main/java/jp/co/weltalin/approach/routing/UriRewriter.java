package jp.co.weltalin.approach.routing;

import android.net.Uri;

public interface UriRewriter {
    /**
     * Modifies the given Uri.
     * @param uri a Uri received from external resources.
     * @return the rewritten Uri.
     */
    Uri rewrite(Uri uri);
}
