/*
 * Stand-in for the image decoder of an outside I/O library that can't be had: only the member the
 * powerconnect dialog calls.
 */
package internal.lib.core.common.io.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapFileDecoder {

    /** Null when the file holds no image. */
    public static Bitmap decode(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
