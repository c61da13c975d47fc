/*
 * Loads a picture from a content uri in three passes, each over a fresh stream. The first pass
 * reads only its size, the second decodes it at the power-of-two reduction that sampleSize picks,
 * and the third reads its EXIF orientation, which rotationDegrees turns into a turn applied with a
 * Matrix. encodeBitmap compresses a bitmap to JPEG at JPEG_QUALITY and encodes it as base64.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a picked or captured picture for posting and encodes it for the API, which takes images
 * base64-encoded in a form parameter.
 */
public class ImageUtils {

    /**
     * The longest side of a loaded picture, in pixels. Larger pictures are decoded at a power-of-two
     * reduction, so the longest side ends between half this and this.
     */
    static final int MAX_SIZE = 1280;

    /**
     * JPEG quality on the 0 to 100 scale of Bitmap.compress, shared with
     * ImagePathUtils.saveBitmap.
     */
    static final int JPEG_QUALITY = 85;

    /**
     * Decodes the picture at uri, reduced to at most MAX_SIZE on its longest side and turned upright
     * by its EXIF orientation (read from API 24 on; older systems keep the stored orientation).
     *
     * @throws IOException when the uri cannot be opened or holds no decodable picture
     */
    public static Bitmap loadBitmap(Context context, Uri uri) throws IOException {
        ContentResolver resolver = context.getContentResolver();

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream allocates no pixels and only fills outWidth
        // and outHeight.
        bounds.inJustDecodeBounds = true;
        // Each pass opens a new stream, because a decode consumes the stream it reads.
        try (InputStream in = open(resolver, uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // When decoding fails, the size fields are left at -1, so a size that is not positive
        // means the data holds no picture.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image: " + uri);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Example: a 4000 x 3000 picture has longest side 4000, sampleSize returns 4, and the
        // decode yields about 1000 x 750.
        options.inSampleSize = sampleSize(Math.max(bounds.outWidth, bounds.outHeight));
        Bitmap bitmap;
        try (InputStream in = open(resolver, uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("cannot decode: " + uri);
        }

        int degrees = 0;
        // The ExifInterface constructor that takes an InputStream exists only from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try (InputStream in = open(resolver, uri)) {
                degrees = rotationDegrees(new ExifInterface(in).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            } catch (IOException e) {
                // A picture without readable EXIF data is taken as it is stored.
                DebugLog.logThrowable(e);
            }
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The filter flag smooths the turned pixels; for 90 and 270 degrees the width and height
        // swap.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back the same object, which must not be recycled because it is the
        // one returned.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * The picture as JPEG, base64-encoded on one line (no line breaks), as the API's image
     * parameters take it.
     */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static InputStream open(ContentResolver resolver, Uri uri) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        // openInputStream may return null, and this turns that case into the IOException that
        // loadBitmap declares.
        if (in == null) {
            throw new IOException("cannot open: " + uri);
        }
        return in;
    }

    /**
     * Doubles until the longest side divided by it, in integer division, is at most MAX_SIZE: 1280
     * gives 1, 1281 gives 2, 2562 gives 4.
     */
    static int sampleSize(int longestSide) {
        int sampleSize = 1;
        while (longestSide / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Only the three plain rotations give a turn; normal, undefined and the mirrored orientations
     * all give 0, so those pictures are left unturned.
     */
    static int rotationDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
