/*
 * Stand-in for the bitmap helper of an outside utility library that can't be had: only the members
 * the powerconnect library calls.
 */
package lib.android.common.core.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapUtils {

    public static Bitmap decodeResource(Context context, int resourceId) {
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }

    /** Null when the file holds no image. */
    public static Bitmap decode(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
