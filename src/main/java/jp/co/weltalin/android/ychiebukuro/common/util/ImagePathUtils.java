/*
 * Stores the question picture: loadBitmap hands decoding to ImageUtils, and saveBitmap writes the
 * result as a JPEG into the application's cache folder and returns the path.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;

/**
 * Keeps the picture of a question being written as a file, so that the post can be sent later
 * from its path.
 */
public class ImagePathUtils {

    /**
     * One file only: a question carries one picture, and picking another replaces it.
     */
    static final String FILE_NAME = "question_image.jpg";

    /**
     * Decodes the picture at uri as ImageUtils.loadBitmap does (reduced and turned upright).
     */
    public static Bitmap loadBitmap(Context context, Uri uri) throws IOException {
        return ImageUtils.loadBitmap(context, uri);
    }

    /**
     * Writes the picture as JPEG into the app's cache folder and returns the file's absolute path.
     */
    public static String saveBitmap(Bitmap bitmap) throws IOException {
        // The fixed name means each save overwrites the previous picture in the app's cache
        // folder.
        File file = new File(ChiebukuroApplication.getInstance().getCacheDir(), FILE_NAME);
        try (OutputStream out = new FileOutputStream(file)) {
            // compress returns false when it cannot encode; turning that into an IOException keeps
            // callers from getting a path to an incomplete file. The stream is closed on either
            // path.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, ImageUtils.JPEG_QUALITY, out)) {
                throw new IOException("cannot write " + file);
            }
        }
        return file.getAbsolutePath();
    }
}
