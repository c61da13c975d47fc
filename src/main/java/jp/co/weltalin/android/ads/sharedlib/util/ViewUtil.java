/*
 * Reports whether a view hangs off a window by climbing its parent chain.
 */
package jp.co.weltalin.android.ads.sharedlib.util;

import android.view.View;
import android.view.ViewParent;

import java.util.concurrent.atomic.AtomicInteger;

public final class ViewUtil {

    static {
        new AtomicInteger(1);
    }

    /**
     * A null view counts as not attached. Only the type of each parent decides the result; window
     * visibility and attach state are not consulted.
     */
    public static boolean isAttachedToRoot(View view) {
        if (view == null) {
            return false;
        }

        // ViewParent を辿り、View でない親に到達した場合はウィンドウに接続されているとみなす。
        // 途中で親が null になった場合は接続されていない。
        ViewParent p;
        while ((p = view.getParent()) != null) {
            if (p instanceof View) {
                view = (View) p;
            } else {
                return true;
            }
        }
        return false;
    }
}
